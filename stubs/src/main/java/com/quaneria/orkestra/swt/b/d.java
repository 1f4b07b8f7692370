/* Stand-in for the client's SWT helper marker interface. */
package com.quaneria.orkestra.swt.b;

public interface d {
}
