package com.quaneria.erp.migration.model;

/**
 * The JDBC connection to a migration project's source database. A database value that is itself a JDBC URL
 * ("jdbc:...") is used as it is; otherwise the URL is built from the server, port, database and extra parameters.
 */
public class MigrationConnection
{
	private String driverName;
	private String driverClass;
	private String serverName;
	private int    serverPort;
	private String database;
	private String extraParams;
	private String userName;
	private String password;

	/** The JDBC URL of the source database. */
	public String toJdbcUrl()
	{
		if (database != null && database.startsWith("jdbc:")) return database;
		StringBuilder url = new StringBuilder("jdbc:sqlserver://").append(serverName);
		if (serverPort > 0) url.append(':').append(serverPort);
		if (database != null) url.append(";databaseName=").append(database);
		if (extraParams != null && !extraParams.isEmpty()) url.append(';').append(extraParams);
		return url.toString();
	}

	public String getDriverName()
	{
		return driverName;
	}

	public void setDriverName(String driverName)
	{
		this.driverName = driverName;
	}

	public String getDriverClass()
	{
		return driverClass;
	}

	public void setDriverClass(String driverClass)
	{
		this.driverClass = driverClass;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public int getServerPort()
	{
		return serverPort;
	}

	public void setServerPort(int serverPort)
	{
		this.serverPort = serverPort;
	}

	public String getDatabase()
	{
		return database;
	}

	public void setDatabase(String database)
	{
		this.database = database;
	}

	public String getExtraParams()
	{
		return extraParams;
	}

	public void setExtraParams(String extraParams)
	{
		this.extraParams = extraParams;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
