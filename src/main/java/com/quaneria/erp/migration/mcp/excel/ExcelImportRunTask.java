package com.quaneria.erp.migration.mcp.excel;

class ExcelImportRunTask implements ExcelImportRunner
{
}
