/* Stand-in for the Orlang language's function parameter. */
package com.quaneria.orlang.scope;

public class OrlangParameter extends OrlangVariable
{
	public OrlangParameter(String name, String description, OrlangType type)
	{
		super(name, description, type, true);
	}
}
