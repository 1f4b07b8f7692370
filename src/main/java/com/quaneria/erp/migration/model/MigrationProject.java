package com.quaneria.erp.migration.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A migration project: the source connection and period, the project variables, and the mappings and validations that
 * move the source rows into the ERP.
 */
public class MigrationProject
{
	public String                    ProjectName;
	public String                    SourceDbName;
	public String                    DbConnectionPath;
	public List<MigrationMapping>    Mappings    = new ArrayList<>();
	public List<MigrationValidation> Validations = new ArrayList<>();

	private Integer                        firmNr;
	private int                            databaseVersion;
	private MigrationConnection            connection;
	private MigrationPeriodStored          periodStored;
	private List<MigrationVariableProject> variables = new ArrayList<>();

	/** True when a source connection is configured. */
	public boolean hasSourceConfigured()
	{
		return connection != null;
	}

	public Integer getFirmNr()
	{
		return firmNr;
	}

	public void setFirmNr(Integer firmNr)
	{
		this.firmNr = firmNr;
	}

	public int getDatabaseVersion()
	{
		return databaseVersion;
	}

	public void setDatabaseVersion(int databaseVersion)
	{
		this.databaseVersion = databaseVersion;
	}

	public MigrationConnection getConnection()
	{
		return connection;
	}

	public void setConnection(MigrationConnection connection)
	{
		this.connection = connection;
	}

	public MigrationPeriodStored getPeriodStored()
	{
		return periodStored;
	}

	public void setPeriodStored(MigrationPeriodStored periodStored)
	{
		this.periodStored = periodStored;
	}

	/** Never null. */
	public List<MigrationVariableProject> getVariables()
	{
		return variables;
	}
}
