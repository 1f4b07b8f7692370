package com.quaneria.erp.migration.model;

/** One script of a mapping or validation: its source, and the class name and bytecode it was compiled to. */
public class MigrationScriptData
{
	public String ScriptCode;
	public String ClassName;
	public byte[] ClassBytes;

	/** A copy that shares nothing with this one. */
	public MigrationScriptData copy()
	{
		MigrationScriptData copy = new MigrationScriptData();
		copy.ScriptCode = ScriptCode;
		copy.ClassName = ClassName;
		copy.ClassBytes = (ClassBytes != null) ? ClassBytes.clone() : null;
		return copy;
	}
}
