/* Stand-in for the Orlang language's type table under its short name. */
package com.quaneria.orlang.scope;

public final class u extends OrlangTypes
{
	private u()
	{
	}

	/** The language type of a Java class. */
	public static j a(Class<?> clazz)
	{
		return (j) typeOf(clazz);
	}
}
