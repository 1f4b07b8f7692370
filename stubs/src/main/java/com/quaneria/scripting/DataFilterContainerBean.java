/* Stand-in for the client's scripting filter container: builds filter conditions on the properties of a bean class. */
package com.quaneria.scripting;

import com.quaneria.base.filter.IFilterCondition;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;

public abstract class DataFilterContainerBean<T> {
    /** A condition on one property path: {@code path operator value}; the value is converted to the property's type. */
    public static final class Condition implements IFilterCondition {
        public final String path;
        public final String operator;
        /** The value, a list of values for in / not in, null for the operators without a value. */
        public final Object value;
        /** True when the path ends at a collection (only empty / not empty). */
        public final boolean collection;

        Condition(String path, String operator, Object value, boolean collection) {
            this.path = path;
            this.operator = operator;
            this.value = value;
            this.collection = collection;
        }

        @Override
        public String[] getProperties() {
            return new String[] {path};
        }
    }

    private final Class<?> beanClass;
    private final List<String> errors;

    protected DataFilterContainerBean(Object owner, Class<?> beanClass, List<String> errors) {
        this.beanClass = beanClass;
        this.errors = errors;
    }

    protected abstract T instantiate() throws Exception;

    protected abstract void prepare();

    /** The condition {@code propertyPath op value}; null, with the problem in the error list, when none can be built. */
    public IFilterCondition createFilter(String propertyPath, String op, Object value) {
        Class<?> owner = beanClass;
        Class<?> type = null;
        String[] names = propertyPath.split("\\.");
        for (int i = 0; i < names.length; i++) {
            PropertyDescriptor property = property(owner, names[i]);
            if (property == null) {
                errors.add("'" + names[i] + "' is not a property of " + owner.getSimpleName());
                return null;
            }
            type = ClassUtils.primitiveToWrapper(property.getPropertyType());
            if (Collection.class.isAssignableFrom(type) && i < names.length - 1) {
                errors.add("'" + names[i] + "' is a collection; filter on the screen's own properties");
                return null;
            }
            owner = type;
        }
        boolean collection = Collection.class.isAssignableFrom(type);
        boolean noValue = op.equals("is null") || op.equals("is not null") || op.equals("empty") || op.equals("not empty");
        if (collection && !op.equals("empty") && !op.equals("not empty")) {
            errors.add("'" + propertyPath + "' is a collection; use empty or not empty");
            return null;
        }
        if (noValue)
            return new Condition(propertyPath, op, null, collection);
        if (value == null)
            return null;
        boolean text = op.contains("like") || op.equals("starts") || op.equals("ends");
        if (text && type != String.class) {
            errors.add("'" + op + "' needs a text property; '" + propertyPath + "' is " + type.getSimpleName());
            return null;
        }
        try {
            if (op.equals("in") || op.equals("not in")) {
                List<Object> values = new ArrayList<>();
                for (String part : String.valueOf(value).split(","))
                    values.add(convert(part.trim(), type));
                return new Condition(propertyPath, op, values, false);
            }
            return new Condition(propertyPath, op, convert(value, type), false);
        } catch (IllegalArgumentException | java.time.DateTimeException | ArithmeticException e) {
            errors.add("value '" + value + "' is not a valid " + type.getSimpleName());
            return null;
        }
    }

    private static PropertyDescriptor property(Class<?> owner, String name) {
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(owner).getPropertyDescriptors())
                if (property.getName().equals(name) && property.getReadMethod() != null)
                    return property;
            return null;
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value as the property's type: numbers, booleans, ISO dates and enum constants by name. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type) {
        String text = String.valueOf(value);
        if (type == String.class) return text;
        if (type == Boolean.class) {
            if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException(text);
            return Boolean.valueOf(text);
        }
        if (Number.class.isAssignableFrom(type)) {
            BigDecimal number = new BigDecimal(text);
            if (type == Long.class) return number.longValueExact();
            if (type == Integer.class) return number.intValueExact();
            if (type == Short.class) return number.shortValueExact();
            if (type == Double.class) return number.doubleValue();
            return number;
        }
        if (Date.class.isAssignableFrom(type)) {
            LocalDateTime time = text.length() <= 10 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text);
            return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
        }
        if (type == LocalDate.class) return LocalDate.parse(text);
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants())
                if (((Enum) constant).name().equalsIgnoreCase(text)) return constant;
            throw new IllegalArgumentException(text);
        }
        throw new IllegalArgumentException(text);
    }
}
