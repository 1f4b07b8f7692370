/* Stand-in for the client's property model entry: one bean property of a screen's item class, by its dotted path. */
package com.quaneria.orlang.model;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class bf implements Comparable<bf> {
    /** The full dotted path. */
    public String c;
    /** The property type. */
    public Class<?> e;
    /** The caption, or null. */
    public String g;
    /** The getter. */
    public final Method getter;

    bf(String path, Class<?> type, String caption, Method getter) {
        c = path;
        e = type;
        g = caption;
        this.getter = getter;
    }

    /** The annotation on the getter, else on the field of the same name, or null. */
    public <A extends Annotation> A annotation(Class<A> type) {
        A found = getter.getAnnotation(type);
        if (found != null)
            return found;
        String name = c.substring(c.lastIndexOf('.') + 1);
        for (Class<?> owner = getter.getDeclaringClass(); owner != null; owner = owner.getSuperclass())
            for (Field field : owner.getDeclaredFields())
                if (field.getName().equals(name) || field.getName().equals("m_" + Character.toUpperCase(name.charAt(0)) + name.substring(1)))
                    return field.getAnnotation(type);
        return null;
    }

    /** By path. */
    @Override
    public int compareTo(bf other) {
        return String.CASE_INSENSITIVE_ORDER.compare(c, other.c);
    }
}
