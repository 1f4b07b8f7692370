/* Stand-in for the client's filter condition factory: builds the conditions the data facades turn into bound HQL. */
package com.quaneria.bui.filter;

import com.quaneria.base.filter.IFilterCondition;

public final class a {
    private a() {
    }

    /** Equality of a (dotted) property path with a value. */
    public static IFilterCondition a(String propertyPath, Object value) {
        return new Equal(propertyPath, value);
    }

    /** "property is null". */
    public static IFilterCondition b(String propertyPath) {
        return new IsNull(propertyPath);
    }

    /** "propertyPath in values". */
    public static IFilterCondition a(String propertyPath, Long[] values) {
        return new In(propertyPath, values);
    }

    /** Any of the conditions. */
    public static IFilterCondition a(IFilterCondition[] conditions) {
        return new Or(conditions);
    }

    /** "propertyPath is null". */
    public static final class IsNull implements IFilterCondition {
        public final String propertyPath;

        IsNull(String propertyPath) {
            this.propertyPath = propertyPath;
        }
    }

    /** "propertyPath in (values)"; the values are bound as a parameter list. */
    public static final class In implements IFilterCondition {
        public final String propertyPath;
        public final Object[] values;

        In(String propertyPath, Object[] values) {
            this.propertyPath = propertyPath;
            this.values = values;
        }
    }

    /** "(c1 or c2 ...)". */
    public static final class Or implements IFilterCondition {
        public final IFilterCondition[] conditions;

        Or(IFilterCondition[] conditions) {
            this.conditions = conditions;
        }
    }

    /** "propertyPath = value"; the value is bound as a parameter. */
    public static final class Equal implements IFilterCondition {
        public final String propertyPath;
        public final Object value;

        Equal(String propertyPath, Object value) {
            this.propertyPath = propertyPath;
            this.value = value;
        }
    }
}
