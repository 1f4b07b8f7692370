/* Stand-in for the Orlang language's local variable in scope. */
package com.quaneria.orlang.scope;

public class af extends OrlangVariable
{
	public af(String name, String description, OrlangType type, boolean readOnly)
	{
		super(name, description, type, readOnly);
	}

	/** The variable's name. */
	public String d()
	{
		return name();
	}
}
