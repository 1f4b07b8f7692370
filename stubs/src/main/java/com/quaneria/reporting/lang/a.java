/* Stand-in for the client's reporting language marker interface. */
package com.quaneria.reporting.lang;

public interface a {
}
