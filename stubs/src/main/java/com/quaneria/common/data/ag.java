/* Stand-in for the client's data marker interface. */
package com.quaneria.common.data;

public interface ag {
}
