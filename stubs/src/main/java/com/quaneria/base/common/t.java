/* Stand-in for the client's marker interface of feature edit options. */
package com.quaneria.base.common;

public interface t {
}
