/* Stand-in for the client's property model of a screen: its item class's bean properties, read by reflection. */
package com.quaneria.orlang.model;

import com.quaneria.base.markers.GtPropertyDescriptor;
import com.quaneria.workbench.wp.WPDefinition;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class bg {
    private final Class<?> itemClass;
    /** Collection paths whose element properties the listing includes. */
    private final Set<String> expanded = new LinkedHashSet<>();

    public bg(WPDefinition<?> wp) {
        this(wp.getItemClass());
    }

    public bg(Class<?> itemClass) {
        this.itemClass = itemClass;
    }

    /** The property at a dotted path (a collection segment goes on with its element type), or null. */
    public bf a(String path) {
        Class<?> owner = itemClass;
        bf property = null;
        String prefix = "";
        for (String name : path.split("\\.", -1)) {
            if (property != null) {
                owner = elementType(property);
                prefix = property.c + ".";
            }
            property = null;
            for (bf candidate : properties(owner, prefix))
                if (candidate.c.equals(prefix + name))
                    property = candidate;
            if (property == null)
                return null;
        }
        return property;
    }

    /** Adds collection paths whose element properties the listing includes. */
    public void a(Set<String> collectionPaths) {
        expanded.addAll(collectionPaths);
    }

    /** The writable properties of one level (path = prefix + name) and of the added collections; a null filter keeps all. */
    public List<bf> a(String prefix, Predicate<bf> filter) {
        List<bf> result = new ArrayList<>(properties(itemClass, prefix == null ? "" : prefix));
        for (String path : expanded) {
            bf collection = a(path);
            if (collection != null)
                for (bf element : properties(elementType(collection), path + "."))
                    if (element.e != itemClass)
                        result.add(element);
        }
        if (filter != null)
            result.removeIf(filter.negate());
        return result;
    }

    /** Puts the parent's caption in front of each caption. */
    public void a(String parentCaption, List<bf> properties) {
        if (parentCaption == null)
            return;
        for (bf property : properties)
            property.g = parentCaption + " / " + (property.g != null ? property.g : property.c.substring(property.c.lastIndexOf('.') + 1));
    }

    private static List<bf> properties(Class<?> owner, String prefix) {
        List<bf> result = new ArrayList<>();
        try {
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(owner, Object.class).getPropertyDescriptors()) {
                if (descriptor.getReadMethod() == null || descriptor.getWriteMethod() == null)
                    continue;
                bf property = new bf(prefix + descriptor.getName(), descriptor.getPropertyType(), null, descriptor.getReadMethod());
                GtPropertyDescriptor caption = property.annotation(GtPropertyDescriptor.class);
                property.g = caption != null ? caption.a() : null;
                result.add(property);
            }
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** The element type of a collection or array property, otherwise the property type. */
    public static Class<?> elementType(bf property) {
        if (property.e.isArray())
            return property.e.getComponentType();
        if (Collection.class.isAssignableFrom(property.e)) {
            Type type = property.getter.getGenericReturnType();
            if (type instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class)
                    return (Class<?>) argument;
            }
            return Object.class;
        }
        return property.e;
    }
}
