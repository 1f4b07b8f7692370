/* Stand-in for the client's validator marker interface. */
package com.quaneria.workbench.validators.c;

public interface a {
}
