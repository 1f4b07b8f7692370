/* Stand-in for the Orlang language's function: a name, its parameters and its return type. */
package com.quaneria.orlang.scope;

public class OrlangFunction extends ab
{
	private final OrlangParameter[] parameters;

	public OrlangFunction(String name, String description, OrlangType returnType, OrlangParameter... parameters)
	{
		super(name, description, returnType);
		this.parameters = parameters;
	}

	public OrlangParameter[] parameters()
	{
		return parameters.clone();
	}

	/** "name(type1 p1, type2 p2)", with the type names when withTypes is set. */
	public String signature(boolean withTypes)
	{
		StringBuilder text = new StringBuilder(name()).append('(');
		for (int index = 0; index < parameters.length; index++)
		{
			if (index > 0)
				text.append(", ");
			if (withTypes && parameters[index].valueType() != null)
				text.append(parameters[index].valueType().displayName(true)).append(' ');
			text.append(parameters[index].name());
		}
		return text.append(')').toString();
	}
}
