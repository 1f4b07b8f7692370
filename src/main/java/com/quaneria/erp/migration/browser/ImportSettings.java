package com.quaneria.erp.migration.browser;

/**
 * How an Excel import runs: dry run or save, client-side checks, what a row error does and
 * which operation the rows get.
 */
public class ImportSettings
{
	/** Resolve and check only; save nothing. */
	public boolean dryRun;
	/** Check enumerations and numbers on the client. */
	public boolean validate;
	/** Go on with the next row after a row error. */
	public boolean continueOnError;
	/** 0 auto (insert or update; the operation column decides), 1 insert only, 2 update only. */
	public int operation;
}
