/* Stand-in for the client's meta descriptor marker interface. */
package com.quaneria.bui.meta;

public interface d {
}
