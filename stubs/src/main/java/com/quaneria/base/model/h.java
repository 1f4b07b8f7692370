/* Stand-in for the client's model marker interface. */
package com.quaneria.base.model;

public interface h {
}
