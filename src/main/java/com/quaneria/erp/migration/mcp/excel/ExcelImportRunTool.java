/*
 * Runs an Excel import template as an MCP tool. call parses the arguments into ImportSettings and
 * resolves and validates the template. It takes rows from a file, or writes JSON rows into an
 * in-memory xlsx, and starts an ExcelImportRunTask as a background job. It then waits up to
 * waitSeconds and returns the job's JSON, whose jobId the status tool can poll while the run goes
 * on. Argument errors are thrown as ToolFailure and become error results.
 */
package com.quaneria.erp.migration.mcp.excel;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.base.string.ae;
import com.quaneria.base.util.r;
import com.quaneria.erp.migration.browser.ColumnReader;
import com.quaneria.erp.migration.browser.ImportPlan;
import com.quaneria.erp.migration.browser.ImportSettings;
import com.quaneria.erp.migration.browser.ImportSource;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.erp.migration.objects.ExcelImportTemplate;
import com.quaneria.erp.migration.objects.ExcelImportTemplateColumn;
import com.quaneria.orlang.model.bf;
import com.quaneria.orlang.model.bg;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.workbench.wp.WPDefinition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.runtime.NullProgressMonitor;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ExcelImportRunTool implements McpTool
{
  /**
   * Limits only the JSON rows; files are not limited here.
   */
  private static final int MAX_ROWS = 100_000;
  /**
   * Both limits are in seconds.
   */
  private static final int DEFAULT_WAIT = 50;
  private static final int MAX_WAIT = 300;

  /**
   * Also the status tool's default.
   */
  static final int DEFAULT_LOG_LINES = 60;

  @Override
  public String getName()
  {
    return "excel_import_run";
  }

  @Override
  public String getDescription()
  {
    return "Import data with an Excel import template (Excel Veri Şablonu), exactly as "
        + "its wizard does: header check, enumeration and number checks, then the rows go "
        + "to the server, which resolves references (by code), finds existing records by "
        + "the template's unique keys and inserts or updates them. Give either 'filePath' "
        + "(xls/xlsx on this computer; sheet 1, row 1 = the template's column titles in "
        + "order) or 'rows' (JSON objects keyed by column title or propertyPath, or "
        + "arrays in column order; a workbook is built in memory). dryRun defaults to "
        + "TRUE (Sadece Çözümle: resolve and validate, save nothing); fix the reported "
        + "errors, then run with dryRun=false to save. Returns status (completed, "
        + "completedWithErrors, stopped = a check failed before any row was sent, failed, "
        + "cancelled), errors, warnings and the log; a run still going after waitSeconds "
        + "returns status=running and a jobId for excel_import_status.";
  }

  @Override
  public JsonObject getInputSchema()
  {
    JsonObject properties = new JsonObject();
    properties.add("template", ExcelMcpSupport.templateProp());
    properties.add("filePath", MigrationMcpSupport.schemaProp("string",
        "Absolute path of the xls/xlsx file to import."));
    JsonObject rows = MigrationMcpSupport.schemaProp("array",
        "Rows to import instead of a file: objects keyed by column title or propertyPath, "
            + "or arrays in column order. Dates as yyyy-MM-dd or yyyy-MM-ddTHH:mm[:ss]; "
            + "references as the referenced record's code; enumerations as caption or tag.");
    rows.add("items", new JsonObject().add("type", new JsonArray().add("object").add("array")));
    properties.add("rows", rows);
    properties.add("dryRun", MigrationMcpSupport.schemaProp("boolean",
        "true (default): resolve and validate only, save nothing. false: save."));
    properties.add("operation", MigrationMcpSupport.schemaProp("string",
        "auto (default: insert or update, the operation column decides), insertOnly or "
            + "updateOnly."));
    properties.add("onError", MigrationMcpSupport.schemaProp("string",
        "continue (default, like the wizard: rows that fail to resolve are reported and "
            + "skipped) or stop."));
    properties.add("validate", MigrationMcpSupport.schemaProp("boolean",
        "Check enumerations and numbers on the client first (default true)."));
    properties.add("waitSeconds", MigrationMcpSupport.schemaProp("integer",
        "How long to wait for the run (default " + DEFAULT_WAIT + ", max " + MAX_WAIT
            + "); it keeps running after."));
    properties.add("logLines", MigrationMcpSupport.schemaProp("integer",
        "Log lines to return (default " + DEFAULT_LOG_LINES + ")."));
    JsonObject schema = MigrationMcpSupport.objectSchema(properties);
    schema.add("required", new JsonArray().add("template"));
    return schema;
  }

  @Override
  public McpToolResult call(final JsonObject p_args) throws Exception
  {
    try
    {
      // Only ToolFailure becomes an error result; any other exception propagates to the caller.
      return run(p_args);
    }
    catch (final MigrationMcpSupport.ToolFailure e)
    {
      return McpToolResult.error(e.getMessage());
    }
  }

  private McpToolResult run(final JsonObject p_args) throws Exception
  {
    String filePath = MigrationMcpSupport.optString(p_args, "filePath");
    // A JSON null for rows counts as no rows.
    JsonValue rowsValue = p_args != null ? p_args.get("rows") : null;
    boolean hasRows = rowsValue != null && !rowsValue.isNull();
    // True when both or neither are given: no path and no rows, or a path together with rows.
    if ((filePath == null) == (!hasRows))
      throw new MigrationMcpSupport.ToolFailure("Give exactly one of 'filePath' or 'rows'.");

    File file = null;
    if (filePath != null)
    {
      file = new File(filePath);
      if (!file.isFile() || !file.canRead())
        throw new MigrationMcpSupport.ToolFailure(
            "The file '" + filePath + "' does not exist or cannot be read.");
    }
    if (hasRows && !rowsValue.isArray())
      throw new MigrationMcpSupport.ToolFailure("'rows' must be an array.");

    ImportSettings settings = new ImportSettings();
    // dryRun and validate default to true, onError to continue and operation to auto.
    settings.dryRun = MigrationMcpSupport.optBoolean(p_args, "dryRun", true);
    settings.validate = MigrationMcpSupport.optBoolean(p_args, "validate", true);
    settings.continueOnError = parseOnError(MigrationMcpSupport.optString(p_args, "onError"));
    settings.operation = parseOperation(MigrationMcpSupport.optString(p_args, "operation"));
    // Clamped to 0..300: -5 gives 0 and 900 gives 300.
    int waitSeconds = Math.min(MAX_WAIT,
        Math.max(0, MigrationMcpSupport.optInt(p_args, "waitSeconds", DEFAULT_WAIT)));
    // Not clamped; zero or less leaves the log out of the JSON.
    int logLines = MigrationMcpSupport.optInt(p_args, "logLines", DEFAULT_LOG_LINES);

    NullProgressMonitor monitor = new NullProgressMonitor();
    ExcelImportTemplate template = ExcelMcpSupport.resolveTemplate(monitor,
        MigrationMcpSupport.optString(p_args, "template"));
    // The job exists before validation so the plan's messages land in its console. It is
    // registered only when started, so a job stopped here is unknown to the status tool.
    ExcelImportJobs.Job job = ExcelImportJobs.create(template.getCode(), settings.dryRun);

    ImportPlan plan = new ImportPlan(template);
    if (!plan.validate(monitor, job.Console))
    {
      job.finish(ExcelImportJobs.STOPPED, "The template cannot be run; see warnings.");
      // The stopped job's JSON, with its warnings and log, becomes the error text.
      return McpToolResult.error(job.toJson(logLines).toString());
    }

    // JSON rows are converted before start, so row problems come back as ToolFailure and no job is
    // started.
    ImportSource source = file != null
        ? ImportPlan.fromFile(file)
        : ImportPlan.fromBytes(buildWorkbook(plan, rowsValue.asArray()));

    ExcelImportJobs.start(job, new ExcelImportRunTask(this, plan, source, settings));
    // Returns at finish or at the timeout; waitSeconds 0 returns at once and leaves the job
    // running.
    job.waitDone(waitSeconds * 1000L);

    JsonObject result = job.toJson(logLines);
    // The hint is added only when the job is still running after the wait.
    if (!job.isDone())
      result.add("next", "Still running: call excel_import_status with this jobId.");
    return McpToolResult.text(result.toString());
  }

  private static boolean parseOnError(final String p_value) throws MigrationMcpSupport.ToolFailure
  {
    // null and continue both mean continue; any other unknown value is rejected rather than
    // ignored.
    if (p_value == null || "continue".equalsIgnoreCase(p_value))
      return true;
    if ("stop".equalsIgnoreCase(p_value))
      return false;
    throw new MigrationMcpSupport.ToolFailure(
        "Unknown onError '" + p_value + "'; use continue or stop.");
  }

  /** Operation code: 0 auto, 1 insert only, 2 update only. */
  private static int parseOperation(final String p_value) throws MigrationMcpSupport.ToolFailure
  {
    // The codes feed ExcelImportRunTask.decideInsert, where a non-zero code overrides each row's
    // operation column.
    if (p_value == null || "auto".equalsIgnoreCase(p_value))
      return 0;
    if ("insertOnly".equalsIgnoreCase(p_value))
      return 1;
    if ("updateOnly".equalsIgnoreCase(p_value))
      return 2;
    throw new MigrationMcpSupport.ToolFailure(
        "Unknown operation '" + p_value + "'; use auto, insertOnly or updateOnly.");
  }

  /**
   * Builds an in-memory workbook the column reader can read: row 0 the template's
   * column titles in order, one row per input row. Values are scalars; strings in
   * date columns become date cells.
   */
  private static byte[] buildWorkbook(final ImportPlan p_plan, final JsonArray p_rows) throws Exception
  {
    if (p_rows.size() == 0)
      throw new MigrationMcpSupport.ToolFailure("'rows' is empty.");
    if (p_rows.size() > MAX_ROWS)
      throw new MigrationMcpSupport.ToolFailure(
          "At most " + MAX_ROWS + " rows per call; write a file and use 'filePath' for more.");

    // The task binds these same readjusted columns, so the cell positions written here match its
    // binding indexes.
    List<ExcelImportTemplateColumn> columns = readjustedColumns(p_plan);

    // Declared property types from the definition, so date values are written as real dates.
    WPDefinition definition = p_plan.getDefinition();
    bg propertyDefinition = new bg(definition);
    Class<?>[] columnTypes = new Class[columns.size()];
    Map<String, Integer> columnIndexes = new HashMap<>();
    for (int i = 0; i < columns.size(); i++)
    {
      ExcelImportTemplateColumn column = columns.get(i);
      if (!ae.isEmpty(column.getPropertyPath()))
      {
        // putIfAbsent lets the first column with a given path or title win; titles are stored
        // lowercased, and paths as they are.
        columnIndexes.putIfAbsent(column.getPropertyPath(), i);
        if (!column.getPropertyPath().startsWith("@"))
        {
          // @ paths get no type, so their values are written as given.
          bf property = propertyDefinition.a(column.getPropertyPath());
          columnTypes[i] = property != null ? property.e : null;
        }
      }
      if (!ae.isEmpty(column.getColumnTitle()))
        columnIndexes.putIfAbsent(column.getColumnTitle().toLowerCase(Locale.ROOT), i);
    }

    try (XSSFWorkbook workbook = new XSSFWorkbook())
    {
      Sheet sheet = workbook.createSheet();
      CellStyle dateStyle = workbook.createCellStyle();
      // The date format makes the column reader see these numeric cells as dates.
      dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat()
          .getFormat("yyyy-mm-dd hh:mm:ss"));
      Row header = sheet.createRow(0);
      // The header cells repeat the titles, so the task's header check passes.
      for (int i = 0; i < columns.size(); i++)
        header.createCell(i).setCellValue(ae.nonNull(columns.get(i).getColumnTitle()));

      List<String> problems = new ArrayList<>();
      for (int r = 0; r < p_rows.size(); r++)
      {
        JsonValue value = p_rows.get(r);
        Row row = sheet.createRow(r + 1);
        if (value.isArray())
        {
          JsonArray values = value.asArray();
          // Too many values is a problem; fewer values leave the trailing cells empty.
          if (values.size() > columns.size())
            problems.add("Row " + (r + 1) + " has " + values.size()
                + " values; the template has " + columns.size() + " columns.");
          for (int c = 0; c < Math.min(values.size(), columns.size()); c++)
            setCell(row, c, values.get(c), columnTypes[c], dateStyle, r, problems);
        }
        else if (value.isObject())
        {
          for (JsonObject.Member member : value.asObject())
          {
            // The exact name is tried first, which matches a path or an already lowercase title;
            // the lowercased name then matches titles regardless of case.
            Integer column = columnIndexes.get(member.getName());
            if (column == null)
              column = columnIndexes.get(member.getName().toLowerCase(Locale.ROOT));
            if (column == null)
            {
              problems.add("Row " + (r + 1) + ": no column '" + member.getName() + "'.");
              continue;
            }
            setCell(row, column, member.getValue(), columnTypes[column], dateStyle, r, problems);
          }
        }
        else
          problems.add("Row " + (r + 1) + " is neither an object nor an array.");
        // Checked after each row, so the scan stops at 20 or more problems; a single row can push
        // the count past 20.
        if (problems.size() >= 20)
          break;
      }
      // All problems go out in one failure, followed by the column list, such as "Code" [code],
      // "Name" [name].
      if (!problems.isEmpty())
        throw new MigrationMcpSupport.ToolFailure("The rows do not fit the template:\n- "
            + String.join("\n- ", problems) + "\nColumns: " + describeColumns(columns));

      // The workbook is closed by the try-with-resources once the bytes are written.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      workbook.write(bytes);
      return bytes.toByteArray();
    }
  }

  /** The template's columns as the column reader adjusts them. */
  static List<ExcelImportTemplateColumn> readjustedColumns(final ImportPlan p_plan)
  {
    ExcelImportTemplate template = new ExcelImportTemplate();
    // The plan's content is copied into a new template for the reader.
    template.assignContent(p_plan.getContent(), 1, 0);

    ColumnReader reader = new ColumnReader(template);
    try
    {
      reader.load(p_plan.getDefinition());
      reader.parse();
      return reader.getResult().getLines();
    }
    finally
    {
      // In finally, so r.a gets the reader even when load or parse throws.
      r.a(reader);
    }
  }

  private static String describeColumns(final List<ExcelImportTemplateColumn> p_columns)
  {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < p_columns.size(); i++)
    {
      if (i > 0)
        text.append(", ");
      text.append('"').append(p_columns.get(i).getColumnTitle()).append("\" [")
          .append(p_columns.get(i).getPropertyPath()).append(']');
    }
    return text.toString();
  }

  private static void setCell(final Row p_row, final int p_column, final JsonValue p_value,
      final Class<?> p_type, final CellStyle p_dateStyle, final int p_rowIndex,
      final List<String> p_problems)
  {
    // Null values create no cell, so the task reads them as empty.
    if (p_value == null || p_value.isNull())
      return;
    Cell cell = p_row.createCell(p_column);
    if (p_value.isBoolean())
      cell.setCellValue(p_value.asBoolean());
    else if (p_value.isNumber())
    {
      // Numbers in String-typed columns go in as their JSON text, so 42 stays "42" instead of
      // becoming a number cell.
      if (p_type == String.class)
        cell.setCellValue(p_value.toString());
      else
        cell.setCellValue(p_value.asDouble());
    }
    else if (p_value.isString())
    {
      String text = p_value.asString();
      // Only non-blank strings in Date-typed columns become date cells; blank text is written as
      // text.
      if (p_type != null && Date.class.isAssignableFrom(p_type) && !text.trim().isEmpty())
      {
        // Dates go in as real date cells with the date style.
        Date date = parseDate(text.trim());
        if (date == null)
        {
          p_problems.add("Row " + (p_rowIndex + 1) + ", column " + (p_column + 1)
              + ": '" + text + "' is not a yyyy-MM-dd[THH:mm[:ss]] date.");
          // The bad cell is reported and left empty, and the scan goes on.
          return;
        }
        cell.setCellValue(date);
        cell.setCellStyle(p_dateStyle);
      }
      else
        cell.setCellValue(text);
    }
    else
      p_problems.add("Row " + (p_rowIndex + 1) + ", column " + (p_column + 1)
          + ": nested JSON is not a cell value.");
  }

  static Date parseDate(final String p_text)
  {
    // A space between date and time is accepted in place of T.
    String text = p_text.replace(' ', 'T');
    String[] formats = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};
    for (String format : formats)
    {
      // The length picks the format: 19 characters need seconds, 16 need minutes and 10 a bare
      // date; any other length returns null.
      if (text.length() != format.replace("'", "").length())
        continue;
      SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ROOT);
      // Strict parsing rejects month 13 or day 32 instead of rolling over, and the JVM's default
      // time zone applies.
      parser.setLenient(false);
      try
      {
        return parser.parse(text);
      }
      catch (ParseException e)
      {
        // next format
      }
    }
    // Callers turn null into a problem or a row error.
    return null;
  }
}
