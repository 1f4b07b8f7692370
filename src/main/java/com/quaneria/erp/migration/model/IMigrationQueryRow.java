package com.quaneria.erp.migration.model;

/** One row of a source query. */
public interface IMigrationQueryRow
{
	/** The value at a 0-based column position, the same position as the column metadata. */
	IMigrationQueryValue byIndex(int index);

	/** The value of the column with this alias, or null when there is no such column. */
	IMigrationQueryValue byName(String alias);
}
