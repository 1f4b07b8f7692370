/* Stand-in for the Orlang language's member of a type (a property or a function), found by name. */
package com.quaneria.orlang.scope;

public abstract class ab extends OrlangMember
{
	protected ab(String name, String description, OrlangType type)
	{
		super(name, description, type);
	}
}
