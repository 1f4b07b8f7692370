/* Stand-in for the client's marker interface of category objects. */
package com.quaneria.base.common;

public interface y {
}
