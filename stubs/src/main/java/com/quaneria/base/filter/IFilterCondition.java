/* Stand-in for the client's filter condition interface: a condition the data facades apply to a query. */
package com.quaneria.base.filter;

public interface IFilterCondition {
    /** The property paths the condition tests; null when the condition type does not tell them. */
    default String[] getProperties() {
        return null;
    }
}
