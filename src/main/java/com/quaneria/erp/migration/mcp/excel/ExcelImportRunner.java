/*
 * One import run on the job's worker thread; the job reads true as finished and false as stopped
 * by a check.
 */
package com.quaneria.erp.migration.mcp.excel;

import org.eclipse.core.runtime.IProgressMonitor;

interface ExcelImportRunner
{
  boolean run(IProgressMonitor p_monitor, ExcelImportConsole p_console) throws Exception;
}
