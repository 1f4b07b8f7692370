/*
 * Reports on, waits for or cancels a run that ExcelImportJobs registered. Without a jobId it lists
 * the kept runs with id, template, status and dry-run flag. With a jobId it may request a cancel,
 * then waits up to waitSeconds and returns the job's JSON.
 */
package com.quaneria.erp.migration.mcp.excel;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ExcelImportStatusTool implements McpTool
{
  private static final int MAX_WAIT = 300;

  @Override
  public String getName()
  {
    return "excel_import_status";
  }

  @Override
  public String getDescription()
  {
    return "State of an Excel import run started by excel_import_run: status, processed "
        + "count, errors, warnings and the log tail. 'waitSeconds' waits for it to "
        + "finish first; 'cancel' asks it to stop after the current block (records "
        + "already saved stay saved). Without 'jobId': the recent runs of this session.";
  }

  @Override
  public JsonObject getInputSchema()
  {
    JsonObject properties = new JsonObject();
    properties.add("jobId", MigrationMcpSupport.schemaProp("string",
        "The jobId excel_import_run returned."));
    properties.add("waitSeconds", MigrationMcpSupport.schemaProp("integer",
        "Wait up to this long for the run to finish (default 0, max " + MAX_WAIT + ")."));
    properties.add("cancel",
        MigrationMcpSupport.schemaProp("boolean", "Cancel the run."));
    properties.add("logLines", MigrationMcpSupport.schemaProp("integer",
        "Log lines to return (default " + ExcelImportRunTool.DEFAULT_LOG_LINES + ")."));
    return MigrationMcpSupport.objectSchema(properties);
  }

  @Override
  public McpToolResult call(final JsonObject p_args) throws Exception
  {
    String jobId = MigrationMcpSupport.optString(p_args, "jobId");
    if (jobId == null)
    {
      JsonArray array = new JsonArray();
      // A copy of the map taken under its lock, in the order the jobs were started.
      for (ExcelImportJobs.Job job : ExcelImportJobs.list())
      {
        JsonObject entry = new JsonObject();
        entry.add("jobId", job.Id);
        entry.add("template", job.Template);
        entry.add("status", job.Status);
        entry.add("dryRun", job.DryRun);
        array.add(entry);
      }
      return McpToolResult.text(new JsonObject().add("runs", array).toString());
    }

    ExcelImportJobs.Job job = ExcelImportJobs.get(jobId);
    // Also returned for a finished job that trimming has already removed.
    if (job == null)
      return McpToolResult.error("No run '" + jobId + "' in this client session "
          + "(only the last runs are kept).");

    // Cancel only flags the monitor and the run notices it at its next check, so waitSeconds is
    // the way to see the final status in the same call.
    if (MigrationMcpSupport.optBoolean(p_args, "cancel", false) && !job.isDone())
      job.cancel();

    // Clamped to 0..300; the default 0 returns the current state without waiting.
    int waitSeconds = Math.min(MAX_WAIT,
        Math.max(0, MigrationMcpSupport.optInt(p_args, "waitSeconds", 0)));
    if (waitSeconds > 0)
      job.waitDone(waitSeconds * 1000L);

    // Zero or less leaves the log out.
    int logLines = MigrationMcpSupport.optInt(p_args, "logLines",
        ExcelImportRunTool.DEFAULT_LOG_LINES);
    return McpToolResult.text(job.toJson(logLines).toString());
  }
}
