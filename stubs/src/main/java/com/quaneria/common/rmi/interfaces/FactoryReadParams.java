/* Stand-in for the client's read parameters of one data object: its class, the read scope and its record number. */
package com.quaneria.common.rmi.interfaces;

public class FactoryReadParams {
    public final Class<?> itemClass;
    public final int scope;
    public final Long reference;

    public FactoryReadParams(Class<?> itemClass, int scope, Long reference) {
        this.itemClass = itemClass;
        this.scope = scope;
        this.reference = reference;
    }
}
