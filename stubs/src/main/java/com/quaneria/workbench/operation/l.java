/* Stand-in for the client's workbench operation marker interface. */
package com.quaneria.workbench.operation;

public interface l {
}
