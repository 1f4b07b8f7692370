/*
 * Collects what one import run reports. Info text goes to the log only, while warnings and errors
 * each go to their own list and also into the log with a prefix; a counter tracks processed rows.
 * Every method locks the instance, so the worker thread can write while a status call reads the
 * same console through writeTo.
 */
package com.quaneria.erp.migration.mcp.excel;

import com.eclipsesource.json.JsonObject;
import com.quaneria.base.d.d;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;

import java.util.ArrayList;
import java.util.List;

final class ExcelImportConsole implements d
{
  /** The errors and warnings the JSON lists; the counts cover all. */
  private static final int MAX_LISTED = 100;

  private final List<String> errors = new ArrayList<>();
  private final List<String> warnings = new ArrayList<>();
  private final List<String> log = new ArrayList<>();
  private int processed;

  @Override
  public synchronized void a(final String p_info)
  {
    log.add(p_info);
  }

  @Override
  public synchronized void b(final String p_warning)
  {
    warnings.add(p_warning);
    log.add("WARNING: " + p_warning);
  }

  @Override
  public synchronized void c(final String p_error)
  {
    errors.add(p_error);
    log.add("ERROR: " + p_error);
  }

  @Override
  public synchronized int a()
  {
    return errors.size();
  }

  /** Counts one processed row (or record). */
  synchronized void processed()
  {
    processed++;
  }

  /** Writes the processed count, errors, warnings and the last log lines into the job JSON. */
  synchronized void writeTo(final JsonObject p_json, final int p_logLines)
  {
    p_json.add("processed", processed);
    p_json.add("errorCount", errors.size());
    // The list is cut at MAX_LISTED but the count is not: 250 errors give errorCount 250 and the
    // first 100 messages.
    p_json.add("errors", MigrationMcpSupport.toStringArray(errors.subList(0, Math.min(errors.size(), MAX_LISTED))));
    p_json.add("warningCount", warnings.size());
    p_json.add("warnings", MigrationMcpSupport.toStringArray(warnings.subList(0, Math.min(warnings.size(), MAX_LISTED))));
    if (p_logLines > 0)
      p_json.add("log", MigrationMcpSupport.toStringArray(log.subList(Math.max(0, log.size() - p_logLines), log.size())));
  }
}
