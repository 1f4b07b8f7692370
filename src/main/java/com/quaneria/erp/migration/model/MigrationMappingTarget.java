package com.quaneria.erp.migration.model;

/** The resolved target of a mapping: the item class of its workbench page and the result of the last scan. */
public class MigrationMappingTarget
{
	public String BindingTypes;
	public String MetaDataTypes;

	private final Class<?> itemClass;

	public MigrationMappingTarget(Class<?> itemClass)
	{
		this.itemClass = itemClass;
	}

	public Class<?> getItemClass()
	{
		return itemClass;
	}
}
