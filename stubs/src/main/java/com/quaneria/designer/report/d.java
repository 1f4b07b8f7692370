/* Stand-in for the client's report designer marker interface. */
package com.quaneria.designer.report;

public interface d {
}
