package com.quaneria.erp.migration.model;

import com.quaneria.erp.migration.script.MigrationQueryCursor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The source query service of a migration project. It runs a mapping's SELECT on the project's source database: the
 * template variables $FN$ $PN$ $PR$ $FNX$ $PNX$ are replaced from the project's period, :FN/:PN style names are bound
 * as parameters, and anonymous '?' parameters are refused.
 */
public class MigrationSourceQueryService
{
	private static final String[] TEMPLATE_KEYS = { "FNX", "PNX", "FN", "PN", "PR" };

	private final MigrationProject project;

	public MigrationSourceQueryService(MigrationProject project)
	{
		this.project = project;
	}

	/** Runs the mapping's SQL with at most {@code maxRows} rows (0 or less: no limit) and returns the open cursor. */
	public MigrationQueryCursor openQuery(IProgressMonitor monitor, MigrationMapping mapping, long maxRows) throws SQLException, ClassNotFoundException
	{
		MigrationConnection source = project.getConnection();
		if (source == null) throw new SQLException("The project has no source connection.");
		String sql = mapping.getDataReadSql();
		if (sql == null || sql.trim().isEmpty()) throw new SQLException("The mapping has no dataReadSql.");

		List<Object> binds = new ArrayList<>();
		String statementSql = bindNames(replaceTemplates(sql.trim()), binds);

		if (source.getDriverClass() != null && !source.getDriverClass().isEmpty()) Class.forName(source.getDriverClass());
		Properties credentials = new Properties();
		if (source.getUserName() != null) credentials.setProperty("user", source.getUserName());
		if (source.getPassword() != null) credentials.setProperty("password", source.getPassword());
		Connection connection = DriverManager.getConnection(source.toJdbcUrl(), credentials);
		try
		{
			PreparedStatement statement = connection.prepareStatement(statementSql);
			if (maxRows > 0) statement.setMaxRows((int) Math.min(maxRows, Integer.MAX_VALUE));
			for (int idx = 0; idx < binds.size(); idx++)
				statement.setObject(idx + 1, binds.get(idx));
			ResultSet resultSet = statement.executeQuery();
			return new MigrationQueryCursor(connection, statement, resultSet);
		}
		catch (SQLException | RuntimeException ex)
		{
			connection.close();
			throw ex;
		}
	}

	/** Replaces every $KEY$ of the period's template variables that has a value. */
	private String replaceTemplates(String sql)
	{
		MigrationPeriodStored period = project.getPeriodStored();
		if (period == null) return sql;
		for (String key : TEMPLATE_KEYS)
		{
			Object value = period.getVariableValue(key);
			if (value != null) sql = sql.replace("$" + key + "$", String.valueOf(value));
		}
		return sql;
	}

	/**
	 * Turns every :NAME outside literals and comments into a '?' and adds its period value to {@code binds}. Refuses
	 * anonymous '?', unknown names and anything but one SELECT.
	 */
	private String bindNames(String sql, List<Object> binds) throws SQLException
	{
		if (sql.endsWith(";")) sql = sql.substring(0, sql.length() - 1);
		String head = sql.toLowerCase();
		if (!head.startsWith("select") && !head.startsWith("with"))
			throw new SQLException("Only a single SELECT statement is allowed.");

		MigrationPeriodStored period = project.getPeriodStored();
		StringBuilder out = new StringBuilder();
		int idx = 0;
		while (idx < sql.length())
		{
			char ch = sql.charAt(idx);
			int end = idx + 1;
			if (ch == '\'' || ch == '"')
			{
				// A quoted literal or identifier; a doubled quote stays inside it.
				while (end < sql.length())
				{
					if (sql.charAt(end) != ch) end++;
					else if (end + 1 < sql.length() && sql.charAt(end + 1) == ch) end += 2;
					else { end++; break; }
				}
			}
			else if (ch == '-' && sql.startsWith("--", idx))
			{
				while (end < sql.length() && sql.charAt(end) != '\n') end++;
			}
			else if (ch == '/' && sql.startsWith("/*", idx))
			{
				end = sql.indexOf("*/", idx + 2);
				end = (end < 0) ? sql.length() : end + 2;
			}
			else if (ch == '?')
			{
				throw new SQLException("Anonymous '?' parameters are not supported; use :FN or :PN.");
			}
			else if (ch == ';')
			{
				throw new SQLException("Only a single SELECT statement is allowed.");
			}
			else if (ch == ':' && end < sql.length() && Character.isLetter(sql.charAt(end)) && (idx == 0 || sql.charAt(idx - 1) != ':'))
			{
				while (end < sql.length() && Character.isLetterOrDigit(sql.charAt(end))) end++;
				String name = sql.substring(idx + 1, end);
				Object value = (period != null) ? period.getVariableValue(name.toUpperCase()) : null;
				if (value == null) throw new SQLException("The parameter :" + name + " has no value in the project's source period.");
				binds.add(value);
				out.append('?');
				idx = end;
				continue;
			}
			out.append(sql, idx, end);
			idx = end;
		}
		return out.toString();
	}
}
