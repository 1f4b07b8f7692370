/* Stand-in for the client's browser model marker interface. */
package com.quaneria.bui.model;

public interface i {
}
