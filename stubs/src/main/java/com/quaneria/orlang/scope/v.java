/* Stand-in for the Orlang language's problem (its code is not kept): a message, a "line:column" location and a severity. */
package com.quaneria.orlang.scope;

public class v
{
	private final String              message;
	private final String              location;
	private final LanguageProblemType type;

	public v(int code, String message, String location, LanguageProblemType type)
	{
		this.message = message;
		this.location = location;
		this.type = type;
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
