/* Stand-in for the Orlang language's member of a scope or type: a name, a description and its value type. */
package com.quaneria.orlang.scope;

public abstract class OrlangMember
{
	private final String      name;
	private final String      description;
	private final OrlangType  type;

	protected OrlangMember(String name, String description, OrlangType type)
	{
		this.name = name;
		this.description = description;
		this.type = type;
	}

	public String name()
	{
		return name;
	}

	public String description()
	{
		return description;
	}

	/** The value type: a variable's or property's type, a function's return type. */
	public OrlangType valueType()
	{
		return type;
	}

	/** The value type as the language's type object. */
	public j cB_()
	{
		return (j) type;
	}
}
