/* Stand-in for the client's report design JSON value converter: a JSON value as a parameter's Java type. */
package com.quaneria.designer.report.json;

import com.eclipsesource.json.JsonValue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

public final class e {
    private e() {
    }

    /** {@code value} converted to {@code type}; null, with a warning under the current path, when it cannot be. */
    public static Object a(JsonValue value, Class<?> type, d warnings) {
        if (value == null || value.isNull())
            return null;
        try {
            if (type == String.class)
                return value.isString() ? value.asString() : value.toString();
            if (type == Boolean.class)
                return value.isBoolean() ? value.asBoolean() : Boolean.valueOf(text(value));
            if (Number.class.isAssignableFrom(type)) {
                BigDecimal number = new BigDecimal(text(value).trim());
                if (type == Integer.class) return number.intValueExact();
                if (type == Long.class) return number.longValueExact();
                if (type == Short.class) return number.shortValueExact();
                if (type == Double.class) return number.doubleValue();
                if (type == Float.class) return number.floatValue();
                return number;
            }
            if (java.util.Date.class.isAssignableFrom(type)) {
                String date = text(value);
                LocalDateTime time = date.length() <= 10 ? LocalDate.parse(date).atStartOfDay() : LocalDateTime.parse(date);
                if (type == java.sql.Date.class) return java.sql.Date.valueOf(time.toLocalDate());
                return type == Timestamp.class ? Timestamp.valueOf(time) : java.util.Date.from(Timestamp.valueOf(time).toInstant());
            }
            if (type == LocalDate.class)
                return LocalDate.parse(text(value));
            if (type == Object.class)
                return value.isString() ? value.asString() : value.isBoolean() ? (Object) value.asBoolean() : new BigDecimal(value.toString());
        } catch (NumberFormatException | ArithmeticException | DateTimeParseException failure) {
            warnings.warn("value " + value + " is not a valid " + type.getSimpleName() + ".");
            return null;
        }
        warnings.warn("a value of type " + type.getName() + " cannot be given in JSON.");
        return null;
    }

    private static String text(JsonValue value) {
        return value.isString() ? value.asString() : value.toString();
    }
}
