package com.quaneria.erp.migration.model;

/** Run options of a mapping or validation. Operation: 0 create only (dry run), 1 create and save, 2 save on transaction completion. */
public class MigrationOptionsSaveBean
{
	public int LogLevel;
	public int ThreadCount = 1;
	public int Operation   = 1;
	public int OnError;
	public int CacheType;
	public int BatchSize;
	public int UpdateMode;
	public int UpdateCond;
}
