package com.quaneria.erp.migration.model;

/** Run options of a mapping. */
public class MigrationOptionsMapping extends MigrationOptionsSaveBean
{
	/** The options of a mapping that has none of its own. */
	public static final MigrationOptionsMapping DefaultOptions = new MigrationOptionsMapping();
}
