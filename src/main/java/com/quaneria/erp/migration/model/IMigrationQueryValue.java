package com.quaneria.erp.migration.model;

/** One value of a source row. */
public interface IMigrationQueryValue
{
	/** The JDBC value, null for SQL NULL. */
	Object asObject();
}
