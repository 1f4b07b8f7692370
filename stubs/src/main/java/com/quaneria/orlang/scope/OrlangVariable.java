/* Stand-in for the Orlang language's variable: a named, typed value in scope; variables sort by name. */
package com.quaneria.orlang.scope;

public class OrlangVariable extends OrlangMember implements Comparable<OrlangVariable>
{
	private final boolean readOnly;

	public OrlangVariable(String name, String description, OrlangType type, boolean readOnly)
	{
		super(name, description, type);
		this.readOnly = readOnly;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	@Override
	public int compareTo(OrlangVariable other)
	{
		return name().compareTo(other.name());
	}
}
