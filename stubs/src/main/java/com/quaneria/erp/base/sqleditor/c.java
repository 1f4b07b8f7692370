/* Stand-in for the client's SQL editor marker interface. */
package com.quaneria.erp.base.sqleditor;

public interface c {
}
