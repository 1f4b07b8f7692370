/*
 * Wraps a JDBC connection, statement and result set so a source query can be read one row at a
 * time. nextRow advances the result set and copies every column value into a Row, which shares the
 * cached column metadata and can be read by position or by column label. close releases the result
 * set and the statement, and closes the connection even when an earlier close throws.
 */
package com.quaneria.erp.migration.script;

import com.quaneria.bui.model.BasicDataColumnMeta;
import com.quaneria.erp.migration.model.IMigrationQueryRow;
import com.quaneria.erp.migration.model.IMigrationQueryValue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A cursor over the result of a source query. It owns the connection, statement and result set and closes them
 * together.
 */
public class MigrationQueryCursor implements AutoCloseable
{
	private final Connection    connection;
	private final Statement     statement;
	private final ResultSet     resultSet;
	private BasicDataColumnMeta[] columns;

	public MigrationQueryCursor(Connection connection, Statement statement, ResultSet resultSet)
	{
		this.connection = connection;
		this.statement = statement;
		this.resultSet = resultSet;
	}

	/** The column metadata: alias (the JDBC column label), caption (the column name) and Java type. */
	public BasicDataColumnMeta[] getColumns() throws SQLException
	{
		// The metadata is built on the first call and cached, so every Row from this cursor shares
		// the same array.
		if (columns == null)
		{
			ResultSetMetaData meta = resultSet.getMetaData();
			columns = new BasicDataColumnMeta[meta.getColumnCount()];
			for (int idx = 0; idx < columns.length; idx++)
			{
				BasicDataColumnMeta column = new BasicDataColumnMeta();
				// JDBC columns are 1-based, so array slot idx reads column idx + 1. For example,
				// slot 0 reads column 1.
				column.Alias = meta.getColumnLabel(idx + 1);
				column.Caption = meta.getColumnName(idx + 1);
				column.TypeClass = meta.getColumnClassName(idx + 1);
				columns[idx] = column;
			}
		}
		return columns;
	}

	/** The next row, or null at the end. */
	public IMigrationQueryRow nextRow() throws SQLException
	{
		// Returns null once the result set is exhausted, so callers loop until they get null; each
		// Row holds the values read at this point.
		if (resultSet.next() == false) return null;
		BasicDataColumnMeta[] meta = getColumns();
		Object[] values = new Object[meta.length];
		for (int idx = 0; idx < values.length; idx++)
			values[idx] = resultSet.getObject(idx + 1);
		return new Row(meta, values);
	}

	@Override
	public void close() throws SQLException
	{
		try
		{
			resultSet.close();
			statement.close();
		}
		finally
		{
			// The connection is closed in finally, so it is released even if closing the result
			// set or the statement throws.
			connection.close();
		}
	}

	private static final class Row implements IMigrationQueryRow
	{
		private final BasicDataColumnMeta[] meta;
		private final Object[]              values;

		Row(BasicDataColumnMeta[] meta, Object[] values)
		{
			this.meta = meta;
			this.values = values;
		}

		@Override
		public IMigrationQueryValue byIndex(int index)
		{
			// An index outside 0..length-1 returns null instead of throwing.
			if (index < 0 || index >= values.length) return null;
			Object value = values[index];
			return () -> value;
		}

		@Override
		public IMigrationQueryValue byName(String alias)
		{
			// Compares case-sensitively against the column labels, and the first match wins. A
			// column with a null label never matches, and a null alias finds nothing.
			for (int idx = 0; idx < meta.length; idx++)
				if (meta[idx].Alias != null && meta[idx].Alias.equals(alias)) return byIndex(idx);
			return null;
		}
	}
}
