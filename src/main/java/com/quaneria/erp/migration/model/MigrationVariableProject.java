package com.quaneria.erp.migration.model;

/** A project variable: a name, the key scripts read it by, its source and whether it is appended to the source. */
public class MigrationVariableProject
{
	private String  varName;
	private String  varKey;
	private String  varSource;
	private boolean appendToSource;

	public String getVarName()
	{
		return varName;
	}

	public void setVarName(String varName)
	{
		this.varName = varName;
	}

	public String getVarKey()
	{
		return varKey;
	}

	public void setVarKey(String varKey)
	{
		this.varKey = varKey;
	}

	public String getVarSource()
	{
		return varSource;
	}

	public void setVarSource(String varSource)
	{
		this.varSource = varSource;
	}

	public boolean isAppendToSource()
	{
		return appendToSource;
	}

	public void setAppendToSource(boolean appendToSource)
	{
		this.appendToSource = appendToSource;
	}
}
