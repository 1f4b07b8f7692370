/* Stand-in for the Orlang language's property of a type (a JavaBeans getter). */
package com.quaneria.orlang.scope;

public class OrlangProperty extends ab
{
	public OrlangProperty(String name, String description, OrlangType type)
	{
		super(name, description, type);
	}
}
