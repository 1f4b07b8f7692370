/* Stand-in for the Orlang language's type object: an OrlangType with lookup of a member by name. */
package com.quaneria.orlang.scope;

public class j extends OrlangType
{
	j(Class<?> clazz, Class<?> argument)
	{
		super(clazz, argument);
	}

	/** The property, else the function, named name; null when the type has neither. */
	public ab a(l scope, String name)
	{
		for (int kind = 0; kind <= 1; kind++)
			for (OrlangMember member : members(kind))
				if (member.name().equals(name))
					return (ab) member;
		return null;
	}
}
