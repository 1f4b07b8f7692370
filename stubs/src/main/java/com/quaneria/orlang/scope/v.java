/* Stand-in for the Orlang language's problem: a code, a message, a "line:column" location and a severity. */
package com.quaneria.orlang.scope;

public class v
{
	private final int                 code;
	private final String              message;
	private final String              location;
	private final LanguageProblemType type;

	public v(int code, String message, String location, LanguageProblemType type)
	{
		this.code = code;
		this.message = message;
		this.location = location;
		this.type = type;
	}

	public int a()
	{
		return code;
	}

	public String b()
	{
		return message;
	}

	public LanguageProblemType d()
	{
		return type;
	}

	/** The location as "line:column", or null. */
	public String e()
	{
		return location;
	}
}
