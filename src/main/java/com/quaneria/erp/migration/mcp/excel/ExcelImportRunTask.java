/*
 * Imports the rows of the first sheet into records of the template's definition. run binds each
 * readjusted column to a property, loads the optional row script, opens the workbook, rejects it
 * on a header mismatch and gathers the non-blank rows. It then hands them to importRows or
 * importGroups. Both convert rows into arrays indexed like the columns, find an existing record by
 * key, decide between insert and update, apply the values, run the script and save, and turn each
 * RowError into a console error. The bindings, the reference cache and the insert and update
 * counters live on the instance and are filled during run.
 */
package com.quaneria.erp.migration.mcp.excel;

import com.quaneria.base.filter.IFilterCondition;
import com.quaneria.base.interfaces.IDataObject;
import com.quaneria.base.string.StringListItem;
import com.quaneria.base.string.StringListPlain;
import com.quaneria.base.string.ae;
import com.quaneria.erp.migration.browser.ColumnReader;
import com.quaneria.erp.migration.browser.ImportPlan;
import com.quaneria.erp.migration.browser.ImportSettings;
import com.quaneria.erp.migration.browser.ImportSource;
import com.quaneria.erp.migration.excel.script.RowScriptCompiler;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.erp.migration.objects.ExcelImportTemplate;
import com.quaneria.erp.migration.objects.ExcelImportTemplateColumn;
import com.quaneria.orlang.model.bf;
import com.quaneria.orlang.model.bg;
import com.quaneria.workbench.common.ai;
import com.quaneria.workbench.editor.ap;
import com.quaneria.workbench.wp.WPDefinition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The import itself: checks the header row, converts every cell by its property type, resolves
 * references by code, finds existing records by the template's unique keys and inserts or
 * updates them (one record per row, or one record with lines per parent key for byLines
 * templates). Saves nothing on a dry run. A cancel request stops it between blocks of rows.
 */
class ExcelImportRunTask implements ExcelImportRunner
{
  /** Rows between two looks at the cancel flag. */
  private static final int BLOCK = 100;

  private final ImportPlan plan;
  private final ImportSource source;
  private final ImportSettings settings;

  /**
   * Set at the start of run; bind reads both, so they must be assigned before the columns are
   * bound.
   */
  private WPDefinition<?> definition;
  private Class<?> itemClass;
  private final List<Binding> bindings = new ArrayList<>();
  /**
   * Lookup results by class, path and key, with misses stored as null, so each distinct reference
   * is looked up once per run.
   */
  private final Map<String, Object> resolved = new HashMap<>();
  /**
   * Kept so resolve, which has no console parameter, can add warnings.
   */
  private ExcelImportConsole console;
  /** The compiled row script and its importRow method, or null. */
  private Object scriptlet;
  private Method rowScript;
  /**
   * Counted in save even on a dry run, where they report what would be inserted or updated.
   */
  private int inserted;
  private int updated;

  ExcelImportRunTask(final ExcelImportRunTool p_tool, final ImportPlan p_plan, final ImportSource p_source,
      final ImportSettings p_settings)
  {
    plan = p_plan;
    source = p_source;
    settings = p_settings;
  }

  @Override
  public boolean run(final IProgressMonitor p_monitor, final ExcelImportConsole p_console) throws Exception
  {
    console = p_console;
    ExcelImportTemplate template = plan.getContent();
    definition = plan.getDefinition();
    itemClass = definition.getItemClass();
    // Binding i is made from column i, so binding.index is also the sheet column index.
    List<ExcelImportTemplateColumn> columns = ExcelImportRunTool.readjustedColumns(plan);
    for (int i = 0; i < columns.size(); i++)
      bindings.add(bind(i, columns.get(i)));
    // Loaded before the workbook is opened, so a row script that cannot be loaded fails the run
    // with an exception rather than a console error.
    loadRowScript(template.getScriptData());
    p_console.a("Reading " + source.describe() + (settings.dryRun ? " (dry run: nothing is saved)." : "."));

    List<Row> rows = new ArrayList<>();
    Workbook workbook;
    try
    {
      // A workbook that cannot be opened returns false, which the job reports as stopped.
      workbook = source.open();
    }
    catch (final Exception e)
    {
      p_console.c("The workbook cannot be read: " + e.getMessage());
      return false;
    }
    try
    {
      Sheet sheet = workbook.getSheetAt(0);
      // A header mismatch also returns false before any row is converted; the finally block still
      // closes the workbook.
      if (!headerMatches(sheet.getRow(0), p_console))
        return false;
      // Row 0 is the header and getLastRowNum is inclusive. Missing or blank rows are dropped, so
      // they neither count nor fail.
      for (int r = 1; r <= sheet.getLastRowNum(); r++)
        if (sheet.getRow(r) != null && !isBlank(sheet.getRow(r)))
          rows.add(sheet.getRow(r));

      // Import type 2 groups rows under their parent key; any other type imports one record per
      // row.
      if (template.getImportType() == 2)
        importGroups(template, rows, p_monitor, p_console);
      else
        importRows(template, rows, p_monitor, p_console);
    }
    finally
    {
      workbook.close();
    }
    // The summary is written and true is returned even when rows failed; the job derives its final
    // status from the error count.
    p_console.a(rows.size() + " rows: " + inserted + " records " + (settings.dryRun ? "to insert, " : "inserted, ")
        + updated + (settings.dryRun ? " to update, " : " updated, ") + p_console.a() + " errors.");
    return true;
  }

  /** Row 1 must carry the column titles in order (case and surrounding spaces ignored). */
  private boolean headerMatches(final Row p_header, final ExcelImportConsole p_console)
  {
    // Every column is checked, so all mismatches are reported together; a missing header row
    // compares each title with an empty string.
    boolean ok = true;
    for (Binding binding : bindings)
    {
      Object found = p_header != null ? cellValue(p_header.getCell(binding.index)) : null;
      String title = found != null ? found.toString().trim() : "";
      if (!title.equalsIgnoreCase(ae.nonNull(binding.column.getColumnTitle()).trim()))
      {
        p_console.c("Column " + (binding.index + 1) + ": the header is '" + title + "', the template expects '"
            + binding.column.getColumnTitle() + "'.");
        ok = false;
      }
    }
    return ok;
  }

  // ---------------------------------------------------------------------------------------------
  // regular: one record per row
  // ---------------------------------------------------------------------------------------------

  private void importRows(final ExcelImportTemplate p_template, final List<Row> p_rows,
      final IProgressMonitor p_monitor, final ExcelImportConsole p_console) throws Exception
  {
    for (int i = 0; i < p_rows.size(); i++)
    {
      // The cancel flag is read at rows 0, 100, 200 and so on, so up to BLOCK more rows may be
      // saved after a cancel request.
      if (i % BLOCK == 0 && cancelled(p_monitor, p_console, i))
        return;
      Row row = p_rows.get(i);
      try
      {
        Object[] values = convertRow(row, false);
        // The existing record is looked up first because decideInsert needs it to reject
        // insert-only or update-only rows.
        Object record = findExisting(p_template, p_template.getColUniqueKey1(), values, p_monitor);
        boolean insert = decideInsert(record, values);
        if (insert)
          record = itemClass.getDeclaredConstructor().newInstance();
        // Values are applied before the row script runs, so the script sees them, and before save,
        // whose refusal becomes a row error.
        apply(record, values, insert, false);
        runRowScript(record);
        save(record, insert, p_monitor);
        // Counted only after save has succeeded.
        p_console.processed();
      }
      catch (final RowError e)
      {
        p_console.c("Row " + (row.getRowNum() + 1) + ": " + e.getMessage());
        if (!settings.continueOnError)
        {
          p_console.a("Stopped at the first row error (onError=stop).");
          return;
        }
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // byLines: one record per parent key, each row one line
  // ---------------------------------------------------------------------------------------------

  private void importGroups(final ExcelImportTemplate p_template, final List<Row> p_rows,
      final IProgressMonitor p_monitor, final ExcelImportConsole p_console) throws Exception
  {
    // Without a binding for the parent key, every row has a null key and is reported as an error.
    Binding parent = binding(p_template.getColParentKey());
    Map<Object, List<Row>> groups = new LinkedHashMap<>();
    for (Row row : p_rows)
    {
      Object key = parent != null ? cellValue(row.getCell(parent.index)) : null;
      if (key == null)
      {
        p_console.c("Row " + (row.getRowNum() + 1) + ": the parent key '" + p_template.getColParentKey() + "' is empty.");
        if (!settings.continueOnError)
          return;
        continue;
      }
      // Numeric keys become text, so a number cell and a text cell with the same digits share a
      // group: 1001.0 becomes "1001". Groups keep the order of their first row.
      groups.computeIfAbsent(key instanceof Double ? textOf(key) : key, k -> new ArrayList<>()).add(row);
    }
    // Records are found by the first unique key, or by the parent key column when the template
    // names no unique key.
    String finder = !ae.isEmpty(p_template.getColUniqueKey1()) ? p_template.getColUniqueKey1() : p_template.getColParentKey();
    int done = 0;
    for (List<Row> group : groups.values())
    {
      // Checked before every group; done counts rows, so the cancel message reports rows and not
      // groups.
      if (cancelled(p_monitor, p_console, done))
        return;
      try
      {
        // The first row of a group supplies the record's values and also its own line values.
        Object[] header = convertRow(group.get(0), false);
        Object record = findExisting(p_template, finder, header, p_monitor);
        boolean insert = decideInsert(record, header);
        if (insert)
          record = itemClass.getDeclaredConstructor().newInstance();
        apply(record, header, insert, false);
        Map<String, Integer> lineIndexes = new HashMap<>();
        for (Row row : group)
        {
          // Later rows convert only the line columns, so any record columns they carry are
          // ignored.
          Object[] values = row == group.get(0) ? header : convertRow(row, true);
          for (String collection : lineCollections())
          {
            int index = lineIndexes.merge(collection, 1, Integer::sum) - 1;
            apply(line(record, collection, index), values, insert, true, collection);
          }
        }
        runRowScript(record);
        save(record, insert, p_monitor);
        // One processed count per row of the group, and only after the whole record was saved.
        for (int i = 0; i < group.size(); i++)
          p_console.processed();
      }
      catch (final RowError e)
      {
        // parent is not null here, because a null parent binding keeps every row out of the
        // groups.
        p_console.c("Rows of '" + textOf(cellValue(group.get(0).getCell(parent.index))) + "' (row "
            + (group.get(0).getRowNum() + 1) + "): " + e.getMessage());
        if (!settings.continueOnError)
        {
          p_console.a("Stopped at the first error (onError=stop).");
          return;
        }
      }
      // Also added after a reported error, so the count passed to cancelled includes skipped rows.
      done += group.size();
    }
  }

  /** The line collections the template has columns for. */
  private List<String> lineCollections()
  {
    // Each collection is listed once, in the order its first column appears.
    List<String> collections = new ArrayList<>();
    for (Binding binding : bindings)
      if (binding.collection != null && !collections.contains(binding.collection))
        collections.add(binding.collection);
    return collections;
  }

  /**
   * The line at that index of the record's collection: an existing line on update, otherwise a
   * new one added to the collection and pointed at the record when it has an owner property.
   */
  @SuppressWarnings("unchecked")
  private Object line(final Object p_record, final String p_collection, final int p_index) throws Exception
  {
    // The collection property is cast to a List and added to in place, so it must be a mutable
    // list.
    List<Object> lines = (List<Object>) PropertyUtils.getProperty(p_record, p_collection);
    // An index inside the list reuses the existing line; otherwise a new element is built.
    if (p_index < lines.size())
      return lines.get(p_index);
    Class<?> elementClass = bg.elementType(new bg(itemClass).a(p_collection));
    Object line = elementClass.getDeclaredConstructor().newInstance();
    for (bf property : new bg(elementClass).a(null, (Predicate<bf>) null))
      if (property.e.isAssignableFrom(itemClass) && property.e != Object.class)
        PropertyUtils.setProperty(line, property.c, p_record);
    lines.add(line);
    return line;
  }

  // ---------------------------------------------------------------------------------------------
  // keys, operation, apply, save
  // ---------------------------------------------------------------------------------------------

  /** The record the key columns find, or null; more than one is an error. */
  private Object findExisting(final ExcelImportTemplate p_template, final String p_key1, final Object[] p_values,
      final IProgressMonitor p_monitor) throws Exception
  {
    // Up to two conditions: the given key column and the template's second unique key, each
    // skipped when its name is empty.
    List<IFilterCondition> conditions = new ArrayList<>();
    for (String key : new String[] { p_key1, p_template.getColUniqueKey2() })
    {
      if (ae.isEmpty(key))
        continue;
      Binding binding = binding(key);
      // A key the template names but the columns lack, or one that is empty in this row, fails the
      // row.
      if (binding == null || p_values[binding.index] == null)
        throw new RowError("the unique key '" + key + "' is empty.");
      // A reference key compares the referenced record's lookup path with the cell's key, not with
      // the resolved record: setter customer and path code give customer.code.
      conditions.add(com.quaneria.bui.filter.a.a(binding.lookupPath != null ? binding.setter + "." + binding.lookupPath
          : binding.setter, p_values[binding.index] instanceof Found ? ((Found) p_values[binding.index]).key
              : p_values[binding.index]));
    }
    Object[] found = (Object[]) ai.a(p_monitor, itemClass, -1, 0, conditions.toArray(new IFilterCondition[0]), null,
        null, 2);
    // More than one match fails the row instead of updating an arbitrary record.
    if (found.length > 1)
      throw new RowError("the unique keys find more than one record.");
    return found.length == 1 ? found[0] : null;
  }

  /** True to insert, false to update: the setting, else the row's operation column, else auto. */
  private boolean decideInsert(final Object p_existing, final Object[] p_values) throws RowError
  {
    // A non-zero setting overrides the row; the operation column decides only in auto mode.
    int operation = settings.operation;
    Binding column = binding(ColumnReader.OPERATION_PATH);
    if (operation == 0 && column != null && p_values[column.index] != null)
      operation = ColumnReader.OPERATION_UPDATE.equals(p_values[column.index]) ? 2 : 1;
    if (operation == 1 && p_existing != null)
      throw new RowError("the record exists already and the operation is insert.");
    if (operation == 2 && p_existing == null)
      throw new RowError("no record has these unique keys and the operation is update.");
    // In auto mode without an operation column, the row inserts when nothing was found and updates
    // otherwise.
    return p_existing == null;
  }

  private void apply(final Object p_target, final Object[] p_values, final boolean p_insert, final boolean p_lines)
      throws Exception
  {
    apply(p_target, p_values, p_insert, p_lines, null);
  }

  /** Sets the converted values by apply type: 0 always, 1 on insert, 2 on update, 10 never. */
  private void apply(final Object p_target, final Object[] p_values, final boolean p_insert, final boolean p_lines,
      final String p_collection) throws Exception
  {
    for (Binding binding : bindings)
    {
      Object value = p_values[binding.index];
      int applyType = binding.column.getApplyType();
      // Skipped are: columns without a setter, empty cells, record columns on a line, line columns
      // on the record, columns of another collection, and apply types that do not fit insert or
      // update.
      if (binding.setter == null || value == null || (binding.collection != null) != p_lines
          || p_lines && !binding.collection.equals(p_collection) || applyType == 10
          || applyType == 1 && !p_insert || applyType == 2 && p_insert)
        continue;
      // A resolved reference sets the record itself; Found.NONE leaves the property unchanged.
      if (value instanceof Found)
        value = ((Found) value).record;
      if (value != Found.NONE)
        PropertyUtils.setProperty(p_target, binding.setter, value);
    }
  }

  /** Loads the compiled row script (the class bytes the template stores). */
  private void loadRowScript(final byte[] p_bytes) throws Exception
  {
    // Without script bytes, rowScript stays null and runRowScript does nothing.
    if (p_bytes == null || p_bytes.length == 0)
      return;
    // The loader's parent is the context class loader, which the job thread sets to this package's
    // loader.
    Class<?> scriptClass = new ScriptLoader(Thread.currentThread().getContextClassLoader()).define(p_bytes);
    // Takes the one-argument method named RowScriptCompiler.FUNCTION; if several match, the last
    // one found wins.
    for (Method method : scriptClass.getMethods())
      if (method.getName().equals(RowScriptCompiler.FUNCTION) && method.getParameterCount() == 1)
        rowScript = method;
    scriptlet = scriptClass.getDeclaredConstructor().newInstance();
  }

  /** Runs the row script on the record before it is saved; a failure fails the row. */
  private void runRowScript(final Object p_record) throws Exception
  {
    if (rowScript == null)
      return;
    try
    {
      rowScript.invoke(scriptlet, p_record);
    }
    catch (final InvocationTargetException e)
    {
      throw new RowError("the row script failed: " + MigrationMcpSupport.messageOf(e.getCause()));
    }
  }

  /** Defines the row script's class. */
  private static final class ScriptLoader extends ClassLoader
  {
    ScriptLoader(final ClassLoader p_parent)
    {
      super(p_parent);
    }

    Class<?> define(final byte[] p_bytes)
    {
      // A null name lets the class take its name from the bytes.
      return defineClass(null, p_bytes, 0, p_bytes.length);
    }
  }

  /** Saves the record unless it is a dry run; a save the server refuses fails the row. */
  private void save(final Object p_record, final boolean p_insert, final IProgressMonitor p_monitor) throws Exception
  {
    try
    {
      // A dry run skips the call, but the counters below are still updated.
      if (!settings.dryRun)
        ai.a(p_monitor, p_record, 2);
    }
    catch (final RuntimeException e)
    {
      throw new RowError("the record cannot be saved: " + MigrationMcpSupport.messageOf(ExceptionUtils.getRootCause(e)));
    }
    if (p_insert)
      inserted++;
    else
      updated++;
  }

  private static boolean cancelled(final IProgressMonitor p_monitor, final ExcelImportConsole p_console, final int p_rowsDone)
  {
    // Reads the monitor that Job.cancel marks.
    if (!p_monitor.isCanceled())
      return false;
    p_console.a("Cancelled after " + p_rowsDone + " rows; records already saved stay saved.");
    return true;
  }

  // ---------------------------------------------------------------------------------------------
  // columns and cells
  // ---------------------------------------------------------------------------------------------

  /** How a column's value reaches the record. */
  private static final class Binding
  {
    int index;
    ExcelImportTemplateColumn column;
    /** The line collection the column fills, or null for the record itself. */
    String collection;
    /** The property set on the record or line; null for the operation column. */
    String setter;
    /** For a reference: the class looked up and the path compared with the cell value. */
    Class<?> lookupClass;
    String lookupPath;
    /** The type the cell value is converted to. */
    Class<?> valueType;
    StringListPlain enumItems;
  }

  /** A resolved reference: the record (or NONE when it is left empty) and the key it was found by. */
  private static final class Found
  {
    /**
     * Marks a reference that was not found but may be left empty; apply never writes it.
     */
    static final Object NONE = new Object();
    final Object record;
    final Object key;

    Found(final Object p_record, final Object p_key)
    {
      record = p_record;
      key = p_key;
    }
  }

  private Binding bind(final int p_index, final ExcelImportTemplateColumn p_column)
  {
    Binding binding = new Binding();
    binding.index = p_index;
    binding.column = p_column;
    String path = p_column.getPropertyPath();
    // The template's own enumeration list comes first; only paths not starting with @ fall back to
    // the definition.
    binding.enumItems = !ae.isEmpty(p_column.getEnumSlist()) ? new StringListPlain(p_column.getEnumSlist())
        : path.startsWith("@") ? null : ap.b(definition, path);
    // @ paths are text with no setter, so apply never writes them; they are read only through
    // binding(path), as the operation column is.
    if (path.startsWith("@"))
    {
      binding.valueType = String.class;
      return binding;
    }
    Class<?> owner = itemClass;
    String relative = path;
    bf head = new bg(itemClass).a(path.split("\\.")[0]);
    // A first segment that is a collection, followed by more segments, makes the column fill
    // lines: lines.product.code gives collection lines and relative path product.code.
    if (head != null && Collection.class.isAssignableFrom(head.e) && path.contains("."))
    {
      binding.collection = head.c;
      owner = bg.elementType(head);
      relative = path.substring(head.c.length() + 1);
    }
    String[] segments = relative.split("\\.", 2);
    bf property = new bg(owner).a(segments[0]);
    // Only the first segment is the setter, such as product in product.code.
    binding.setter = segments[0];
    // When property.e is an IDataObject class, the column is a reference. The rest of the path, or
    // code when there is none, is compared, and the cell is converted to that key's type.
    if (property != null && IDataObject.class.isAssignableFrom(property.e))
    {
      binding.lookupClass = property.e;
      binding.lookupPath = segments.length > 1 ? segments[1] : "code";
      bf key = new bg(property.e).a(binding.lookupPath);
      binding.valueType = key != null ? key.e : String.class;
    }
    else
      binding.valueType = property != null ? new bg(owner).a(relative).e : String.class;
    return binding;
  }

  /**
   * A linear search in which the first column with that path wins; null when there is none.
   */
  private Binding binding(final String p_path)
  {
    for (Binding binding : bindings)
      if (binding.column.getPropertyPath().equals(p_path))
        return binding;
    return null;
  }

  /**
   * The row's values, converted to the property types, references resolved. Line rows of a
   * byLines template convert only the line columns. Every problem of the row is collected.
   */
  private Object[] convertRow(final Row p_row, final boolean p_linesOnly) throws Exception
  {
    // Empty cells leave null at their index, which apply and the key checks treat as no value.
    Object[] values = new Object[bindings.size()];
    List<String> problems = new ArrayList<>();
    for (Binding binding : bindings)
    {
      // Line rows skip record columns, which then stay null.
      if (p_linesOnly && binding.collection == null)
        continue;
      Object raw = cellValue(p_row.getCell(binding.index));
      if (raw == null)
        continue;
      try
      {
        // Enumeration captions become tags first, then the value is converted, and references are
        // resolved last.
        Object value = convert(enumTag(raw, binding), binding.valueType);
        values[binding.index] = binding.lookupClass != null ? resolve(binding, value) : value;
      }
      catch (final RowError e)
      {
        problems.add("'" + binding.column.getColumnTitle() + "': " + e.getMessage());
      }
    }
    if (!problems.isEmpty())
      throw new RowError(String.join("; ", problems));
    return values;
  }

  /** An enumeration value given by caption or tag becomes the tag; other values stay. */
  private Object enumTag(final Object p_raw, final Binding p_binding) throws RowError
  {
    // No enumeration list, or an empty one, leaves the value as it is.
    if (p_binding.enumItems == null || p_binding.enumItems.d() == 0)
      return p_raw;
    String text = textOf(p_raw);
    List<String> captions = new ArrayList<>();
    for (StringListItem item : p_binding.enumItems)
    {
      // The first item whose caption or tag matches, ignoring case, gives its tag: with an item
      // captioned Active and tagged A, the cells "active" and "a" both become "A".
      if (text.equalsIgnoreCase(item.getText()) || text.equalsIgnoreCase(item.getTag()))
        return item.getTag();
      captions.add(item.getText());
    }
    // With validate off, an unknown value passes unchanged to convert.
    if (settings.validate)
      throw new RowError("'" + text + "' is not one of " + String.join(", ", captions) + ".");
    return p_raw;
  }

  /** The referenced record with that key, by the column's resolveFailed when there is none. */
  private Object resolve(final Binding p_binding, final Object p_key) throws Exception
  {
    // A customer lookup by code for C001, for example, is cached under the class name, "code" and
    // "C001".
    String cacheKey = p_binding.lookupClass.getName() + "|" + p_binding.lookupPath + "|" + p_key;
    Object record = resolved.get(cacheKey);
    // containsKey tells a cached miss stored as null from a key that has not been looked up yet.
    if (record == null && !resolved.containsKey(cacheKey))
    {
      Object[] found = (Object[]) ai.a(null, p_binding.lookupClass, -1, 0,
          new IFilterCondition[] { com.quaneria.bui.filter.a.a(p_binding.lookupPath, p_key) }, null, null, 1);
      // When several records match, the first one is used.
      record = found.length > 0 ? found[0] : null;
      resolved.put(cacheKey, record);
    }
    if (record == null)
    {
      int resolveFailed = p_binding.column.getResolveFailed();
      // resolveFailed 1 leaves the property empty with a warning, 10 leaves it empty silently, and
      // any other value fails the row.
      if (resolveFailed != 1 && resolveFailed != 10)
        throw new RowError("no " + p_binding.lookupClass.getSimpleName() + " has the " + p_binding.lookupPath + " '"
            + textOf(p_key) + "'.");
      if (resolveFailed == 1)
        console.b("'" + p_binding.column.getColumnTitle() + "': no " + p_binding.lookupClass.getSimpleName() + " has the "
            + p_binding.lookupPath + " '" + textOf(p_key) + "'; left empty.");
      // The key is kept so findExisting can still filter on it.
      return new Found(Found.NONE, p_key);
    }
    return new Found(record, p_key);
  }

  /** The cell's value: text (trimmed; blank is null), a number, a date or a boolean. */
  private static Object cellValue(final Cell p_cell)
  {
    if (p_cell == null)
      return null;
    // Formula cells use their cached result; nothing is recalculated.
    CellType type = p_cell.getCellType() == CellType.FORMULA ? p_cell.getCachedFormulaResultType() : p_cell.getCellType();
    switch (type)
    {
    case STRING:
      return ae.normalize(p_cell.getStringCellValue());
    case NUMERIC:
      // A numeric cell with a date format becomes a Date; any other numeric cell becomes a Double.
      return DateUtil.isCellDateFormatted(p_cell) ? p_cell.getDateCellValue() : p_cell.getNumericCellValue();
    case BOOLEAN:
      return p_cell.getBooleanCellValue();
    // Blank, error and other cell types count as empty.
    default:
      return null;
    }
  }

  private boolean isBlank(final Row p_row)
  {
    // Only bound columns are checked, so text in other columns does not keep a row.
    for (Binding binding : bindings)
      if (cellValue(p_row.getCell(binding.index)) != null)
        return false;
    return true;
  }

  private static String textOf(final Object p_value)
  {
    if (p_value instanceof Double)
      return BigDecimal.valueOf((Double) p_value).stripTrailingZeros().toPlainString();
    if (p_value instanceof Date)
      return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format((Date) p_value);
    return String.valueOf(p_value);
  }

  /** Converts a cell value to a property type. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static Object convert(final Object p_value, final Class<?> p_type) throws RowError
  {
    // Text properties take the text form, so a number cell 42.0 is stored as "42".
    if (p_type == String.class || p_type == Object.class)
      return textOf(p_value);
    if (p_type.isEnum())
    {
      // Enum constants match by name, ignoring case; captions were already turned into tags by
      // enumTag.
      for (Object constant : p_type.getEnumConstants())
        if (((Enum) constant).name().equalsIgnoreCase(textOf(p_value)))
          return constant;
      throw new RowError("'" + textOf(p_value) + "' is not a " + p_type.getSimpleName() + ".");
    }
    if (Date.class.isAssignableFrom(p_type))
    {
      if (p_value instanceof Date)
        return p_value;
      if (p_value instanceof Double)
        return DateUtil.getJavaDate((Double) p_value);
      Date date = ExcelImportRunTool.parseDate(textOf(p_value));
      if (date == null)
        throw new RowError("'" + textOf(p_value) + "' is not a yyyy-MM-dd[THH:mm[:ss]] date.");
      return date;
    }
    if (p_type == boolean.class || p_type == Boolean.class)
    {
      String text = textOf(p_value).toLowerCase(Locale.ROOT);
      // Boolean cells pass through; text and numbers accept true, false, 1 and 0, and a number
      // cell 1.0 becomes "1" first.
      if (p_value instanceof Boolean)
        return p_value;
      if (text.equals("true") || text.equals("1"))
        return true;
      if (text.equals("false") || text.equals("0"))
        return false;
      throw new RowError("'" + textOf(p_value) + "' is not true or false.");
    }
    BigDecimal number;
    try
    {
      // A Double goes through BigDecimal.valueOf, which keeps its shortest decimal form; text is
      // trimmed before parsing.
      number = p_value instanceof Double ? BigDecimal.valueOf((Double) p_value) : new BigDecimal(textOf(p_value).trim());
    }
    catch (final NumberFormatException e)
    {
      throw new RowError("'" + textOf(p_value) + "' is not a number.");
    }
    try
    {
      if (p_type == BigDecimal.class)
        return number;
      if (p_type == double.class || p_type == Double.class)
        return number.doubleValue();
      if (p_type == float.class || p_type == Float.class)
        return number.floatValue();
      // The exact conversions reject fractions and overflow, so 12.5 or 3000000000 for an int both
      // give the range error.
      if (p_type == long.class || p_type == Long.class)
        return number.longValueExact();
      if (p_type == int.class || p_type == Integer.class)
        return number.intValueExact();
      if (p_type == short.class || p_type == Short.class)
        return number.shortValueExact();
    }
    catch (final ArithmeticException e)
    {
      throw new RowError("'" + textOf(p_value) + "' is not a whole number in range.");
    }
    // Any other type, such as byte or char, cannot be imported.
    throw new RowError("values of type " + p_type.getSimpleName() + " cannot be imported.");
  }

  /** A problem that fails one row (or one byLines record). */
  private static final class RowError extends Exception
  {
    private static final long serialVersionUID = 1L;

    RowError(final String p_message)
    {
      super(p_message);
    }
  }
}
