package com.quaneria.erp.migration.model;

import com.quaneria.bui.wp.ServerWPDefinition;
import com.quaneria.workbench.wp.WPRegistry;

/**
 * One mapping of a migration project: the source SELECT, the parse, resolve and build scripts that turn its rows into
 * beans of the target workbench page's item class, binding flags, state and run options.
 * <p>
 * procState: 0 to be transferred, 1 transferred, 2 ignored.
 */
public class MigrationMapping
{
	/** The resolved target, null while the item class is unknown. */
	public MigrationMappingTarget Target;

	private String                   wpName;
	private String                   clazzName;
	private String                   description;
	private int                      procState;
	private boolean                  firmBound;
	private boolean                  periodBound;
	private boolean                  multiRow;
	private String                   dataReadSql;
	private MigrationScriptData      parseScript;
	private MigrationScriptData      resolveScript;
	private MigrationScriptData      buildScript;
	private MigrationOptionsSaveBean options;

	/**
	 * Resolves {@link #Target} from the item class of the registered screen that wpName names, else from the declared item
	 * class name; it stays null when neither gives a class.
	 */
	public void resolveTarget()
	{
		Target = null;
		for (ServerWPDefinition<?> wp : WPRegistry.f())
			if (wp.getClass().getName().equals(wpName) && wp.getItemClass() != null)
			{
				Target = new MigrationMappingTarget(wp.getItemClass());
				return;
			}
		if (clazzName == null || clazzName.trim().isEmpty()) return;
		try
		{
			Target = new MigrationMappingTarget(Class.forName(clazzName.trim()));
		}
		catch (ClassNotFoundException | LinkageError ex)
		{
			// Unknown item class: the mapping stays unresolved.
		}
	}

	/** Copies every value of {@code source} into this mapping; the scripts are copied, not shared. */
	public void copyFrom(MigrationMapping source)
	{
		Target = source.Target;
		wpName = source.wpName;
		clazzName = source.clazzName;
		description = source.description;
		procState = source.procState;
		firmBound = source.firmBound;
		periodBound = source.periodBound;
		multiRow = source.multiRow;
		dataReadSql = source.dataReadSql;
		parseScript = source.getParseScript().copy();
		resolveScript = source.getResolveScript().copy();
		buildScript = source.getBuildScript().copy();
		options = source.options;
	}

	/** The target workbench page class. */
	public String getWPName()
	{
		return wpName;
	}

	public void setWPName(String wpName)
	{
		this.wpName = wpName;
	}

	/** The declared item class name. */
	public String getClazzName()
	{
		return clazzName;
	}

	public void setClazzName(String clazzName)
	{
		this.clazzName = clazzName;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getProcState()
	{
		return procState;
	}

	public void setProcState(int procState)
	{
		this.procState = procState;
	}

	public boolean isFirmBound()
	{
		return firmBound;
	}

	public void setFirmBound(boolean firmBound)
	{
		this.firmBound = firmBound;
	}

	public boolean isPeriodBound()
	{
		return periodBound;
	}

	public void setPeriodBound(boolean periodBound)
	{
		this.periodBound = periodBound;
	}

	public boolean isMultiRow()
	{
		return multiRow;
	}

	public void setMultiRow(boolean multiRow)
	{
		this.multiRow = multiRow;
	}

	public String getDataReadSql()
	{
		return dataReadSql;
	}

	public void setDataReadSql(String dataReadSql)
	{
		this.dataReadSql = dataReadSql;
	}

	/** Never null: created on first use. */
	public MigrationScriptData getParseScript()
	{
		if (parseScript == null) parseScript = new MigrationScriptData();
		return parseScript;
	}

	/** Never null: created on first use. */
	public MigrationScriptData getResolveScript()
	{
		if (resolveScript == null) resolveScript = new MigrationScriptData();
		return resolveScript;
	}

	/** Never null: created on first use. */
	public MigrationScriptData getBuildScript()
	{
		if (buildScript == null) buildScript = new MigrationScriptData();
		return buildScript;
	}

	public MigrationOptionsSaveBean getOptions()
	{
		return options;
	}

	public void setOptions(MigrationOptionsSaveBean options)
	{
		this.options = options;
	}
}
