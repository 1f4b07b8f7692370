/* Stand-in for the client's Hibernate data marker interface. */
package com.quaneria.common.data.hibernate;

public interface y {
}
