/* Stand-in for the client's property path lookup: the getter and field of the last property of a dotted path. */
package com.quaneria.base.cache;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

public final class PropertyPath
{
	private PropertyPath()
	{
	}

	/** The getter and the field (either may be null) of the path's last property; null when the path does not resolve. Collections step into their element type. */
	public static AnnotatedElement[] members(Class<?> clazz, String path)
	{
		if (clazz == null || path == null)
			return null;
		Class<?> current = clazz;
		String[] names = path.split("\\.");
		for (int index = 0; index < names.length; index++)
		{
			Method getter = getter(current, names[index]);
			if (getter == null)
				return null;
			if (index == names.length - 1)
				return new AnnotatedElement[] { getter, field(current, names[index]) };
			current = valueClass(getter);
		}
		return null;
	}

	private static Method getter(Class<?> clazz, String name)
	{
		try
		{
			for (PropertyDescriptor descriptor : Introspector.getBeanInfo(clazz).getPropertyDescriptors())
				if (descriptor.getName().equals(name))
					return descriptor.getReadMethod();
		}
		catch (IntrospectionException e)
		{
			return null;
		}
		return null;
	}

	private static Field field(Class<?> clazz, String name)
	{
		for (Class<?> type = clazz; type != null; type = type.getSuperclass())
		{
			try
			{
				return type.getDeclaredField(name);
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		}
		return null;
	}

	private static Class<?> valueClass(Method getter)
	{
		Type type = getter.getGenericReturnType();
		if (Collection.class.isAssignableFrom(getter.getReturnType()) && type instanceof ParameterizedType)
		{
			Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (element instanceof Class)
				return (Class<?>) element;
		}
		return getter.getReturnType();
	}
}
