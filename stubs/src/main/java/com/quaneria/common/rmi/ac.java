/* Stand-in for the client's remote call marker interface. */
package com.quaneria.common.rmi;

public interface ac {
}
