package com.quaneria.erp.migration.mcp.excel;

import com.quaneria.base.d.d;

/**
 * One per job. It goes to the template check and the runner, and into the job's JSON.
 */
final class ExcelImportConsole implements d
{
}
