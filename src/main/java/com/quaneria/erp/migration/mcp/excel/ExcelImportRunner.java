package com.quaneria.erp.migration.mcp.excel;

/**
 * If run returns false the job becomes STOPPED. If it throws, the job becomes FAILED.
 */
interface ExcelImportRunner
{
}
