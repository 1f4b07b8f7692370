package com.quaneria.erp.migration.model;

/**
 * One validation of a migration project: a source SELECT, the ERP-side HQL whose results it is compared with, and the
 * validate script. procState: 0 to be transferred, 1 transferred, 2 ignored.
 */
public class MigrationValidation
{
	private String                   wpName;
	private int                      procState;
	private String                   dataReadSql;
	private String                   orkestraHql;
	private MigrationScriptData      script;
	private boolean                  firmBound;
	private boolean                  periodBound;
	private MigrationOptionsSaveBean options;

	public String getWPName()
	{
		return wpName;
	}

	public void setWPName(String wpName)
	{
		this.wpName = wpName;
	}

	public int getProcState()
	{
		return procState;
	}

	public void setProcState(int procState)
	{
		this.procState = procState;
	}

	public String getDataReadSql()
	{
		return dataReadSql;
	}

	public void setDataReadSql(String dataReadSql)
	{
		this.dataReadSql = dataReadSql;
	}

	public String getOrkestraHql()
	{
		return orkestraHql;
	}

	public void setOrkestraHql(String orkestraHql)
	{
		this.orkestraHql = orkestraHql;
	}

	/** The validate script; never null. */
	public MigrationScriptData getScript()
	{
		if (script == null) script = new MigrationScriptData();
		return script;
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

	public MigrationOptionsSaveBean getOptions()
	{
		return options;
	}

	public void setOptions(MigrationOptionsSaveBean options)
	{
		this.options = options;
	}
}
