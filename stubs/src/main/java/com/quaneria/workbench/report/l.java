/*
 * Stand-in for the client's report scope helper: the active company or period condition of firm- or period-bound
 * entities. The stand-in client has no active company or period, so only classes without such a scope are served.
 */
package com.quaneria.workbench.report;

import com.quaneria.base.filter.IFilterCondition;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

public final class l {
    private l() {
    }

    /** The active scope condition of {@code itemClass}, or null when its records are bound to no company or period. */
    public static IFilterCondition a(Class<?> itemClass) {
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(itemClass).getPropertyDescriptors()) {
                if (property.getName().equals("period") || property.getName().equals("entity"))
                    throw new UnsupportedOperationException("stand-in: l.a for scoped " + itemClass.getName());
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
        return null;
    }
}
