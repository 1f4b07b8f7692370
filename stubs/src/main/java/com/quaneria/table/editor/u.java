/* Stand-in for the client's table editor marker interface. */
package com.quaneria.table.editor;

public interface u {
}
