/* Stand-in for the Orlang language's type: a reflective view of a Java class (getters and public fields are properties, public methods are functions). */
package com.quaneria.orlang.scope;

import com.quaneria.orlang.common.GtScriptHeader;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class OrlangType
{
	private final Class<?> clazz;
	/** The type argument of a generic class with one type parameter (e.g. the bean of an event context), or null. */
	private final Class<?> argument;

	protected OrlangType(Class<?> clazz, Class<?> argument)
	{
		this.clazz = clazz;
		this.argument = argument;
	}

	/** The type's name: simple class names when shortNames is set, canonical ones otherwise. */
	public String displayName(boolean shortNames)
	{
		String name = shortNames ? clazz.getSimpleName() : clazz.getCanonicalName();
		if (argument != null)
			name += "<" + (shortNames ? argument.getSimpleName() : argument.getCanonicalName()) + ">";
		return name;
	}

	/** The Java source form of the type, as generated code declares it. */
	public String javaSourceName()
	{
		return displayName(false);
	}

	public Class<?> javaClass()
	{
		return clazz;
	}

	/** Kind 0: the properties (getters); kind 1: the functions (other public methods). Sorted by name. */
	public OrlangMember[] members(int kind)
	{
		Set<Method> accessors = new HashSet<>();
		List<OrlangMember> properties = new ArrayList<>();
		for (PropertyDescriptor descriptor : properties())
		{
			Method getter = descriptor.getReadMethod();
			accessors.add(getter);
			if (descriptor.getWriteMethod() != null)
				accessors.add(descriptor.getWriteMethod());
			properties.add(new OrlangProperty(descriptor.getName(), describe(getter), typeOf(getter.getGenericReturnType())));
		}
		for (Field field : clazz.getFields())
			if (!Modifier.isStatic(field.getModifiers()))
				properties.add(new OrlangProperty(field.getName(), describe(field), typeOf(field.getGenericType())));
		if (kind == 0)
			return sorted(properties);
		List<OrlangMember> functions = new ArrayList<>();
		for (Method method : clazz.getMethods())
		{
			if (method.getDeclaringClass() == Object.class || accessors.contains(method) || method.isSynthetic()
					|| method.isBridge() || Modifier.isStatic(method.getModifiers()))
				continue;
			functions.add(new OrlangFunction(method.getName(), describe(method), typeOf(method.getGenericReturnType()),
					parameters(method)));
		}
		return sorted(functions);
	}

	public boolean isPrimitive()
	{
		return clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || clazz == Boolean.class || clazz == Character.class;
	}

	public boolean isArray()
	{
		return clazz.isArray();
	}

	public boolean isCollection()
	{
		return Collection.class.isAssignableFrom(clazz) || Map.class.isAssignableFrom(clazz);
	}

	public boolean isEnum()
	{
		return clazz.isEnum();
	}

	private PropertyDescriptor[] properties()
	{
		if (clazz.isPrimitive() || clazz.isArray())
			return new PropertyDescriptor[0];
		try
		{
			BeanInfo info = clazz.isInterface() ? Introspector.getBeanInfo(clazz) : Introspector.getBeanInfo(clazz, Object.class);
			return Arrays.stream(info.getPropertyDescriptors()).filter(descriptor -> descriptor.getReadMethod() != null)
					.toArray(PropertyDescriptor[]::new);
		}
		catch (IntrospectionException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private OrlangParameter[] parameters(Method method)
	{
		Type[] types = method.getGenericParameterTypes();
		GtScriptHeader header = method.getAnnotation(GtScriptHeader.class);
		String[] names = header != null && !header.a().isBlank() ? header.a().split("\\s*,\\s*") : new String[0];
		OrlangParameter[] parameters = new OrlangParameter[types.length];
		for (int index = 0; index < types.length; index++)
		{
			String name = index < names.length && names.length == types.length ? names[index] : method.getParameters()[index].getName();
			parameters[index] = new OrlangParameter(name, null, typeOf(types[index]));
		}
		return parameters;
	}

	private static String describe(AnnotatedElement member)
	{
		GtScriptHeader header = member.getAnnotation(GtScriptHeader.class);
		return header != null ? header.b() : null;
	}

	/** The language type of a member's declared Java type; the type parameter stands for this type's argument. */
	private OrlangType typeOf(Type type)
	{
		if (type instanceof Class)
			return OrlangTypes.typeOf((Class<?>) type);
		if (type instanceof ParameterizedType)
			return OrlangTypes.typeOf((Class<?>) ((ParameterizedType) type).getRawType());
		if (type instanceof TypeVariable && argument != null)
			return OrlangTypes.typeOf(argument);
		return OrlangTypes.typeOf(Object.class);
	}

	private static OrlangMember[] sorted(List<OrlangMember> members)
	{
		members.sort(Comparator.comparing(OrlangMember::name));
		return members.toArray(new OrlangMember[0]);
	}

	@Override
	public String toString()
	{
		return displayName(true);
	}
}
