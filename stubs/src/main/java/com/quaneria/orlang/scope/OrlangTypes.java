/* Stand-in for the Orlang language's type table: the language type of a Java class. */
package com.quaneria.orlang.scope;

public class OrlangTypes
{
	public static final OrlangType VOID = typeOf(void.class);

	protected OrlangTypes()
	{
	}

	public static OrlangType typeOf(Class<?> clazz)
	{
		return new j(clazz, null);
	}

	/** The type of a generic class with one type parameter bound to argument (e.g. an event context of a bean). */
	public static OrlangType typeOf(Class<?> clazz, Class<?> argument)
	{
		return new j(clazz, argument);
	}
}
