/* Stand-in for the client's reflection marker interface. */
package com.quaneria.base.reflection;

public interface p {
}
