/*
 * Answers the migration_preview_sql MCP call in two phases. call() checks and clamps the
 * arguments, obtains the project window, and then, inside a SwtUi.sync task, picks the SQL text
 * and the source query service. The task returns Void, so it passes these out through one-element
 * arrays. runQuery() then runs on the calling thread: it wraps the SQL in a throwaway mapping,
 * opens a cursor one row past the limit, and turns column metadata and rows into JSON with
 * rowJson(). It closes the cursor in a finally block. Missing arguments, project, service or
 * mapping, and query exceptions come back as error results.
 */
package com.quaneria.erp.migration.mcp;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.string.ae;
import com.quaneria.bui.model.BasicDataColumnMeta;
import com.quaneria.erp.migration.model.IMigrationQueryRow;
import com.quaneria.erp.migration.model.IMigrationQueryValue;
import com.quaneria.erp.migration.model.MigrationMapping;
import com.quaneria.erp.migration.model.MigrationProject;
import com.quaneria.erp.migration.model.MigrationSourceQueryService;
import com.quaneria.erp.migration.script.MigrationQueryCursor;
import com.quaneria.erp.migration.ui.MigrationProjectWindow;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import org.eclipse.core.runtime.NullProgressMonitor;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Runs a SQL statement against the source connection of the open migration
 * project and returns its column metadata and a bounded row sample.
 * <p>
 * Two modes:
 * <ul>
 * <li>an ad-hoc {@code sql} argument, useful before any mapping exists;</li>
 * <li>a mapping's stored {@code dataReadSql}, selected by index or wpName.</li>
 * </ul>
 * <p>
 * The {@code alias} of every returned column is the string a script passes to
 * {@code row.byName(...)}.
 */
@Keep
@KeepClassMembers
public class MigrationPreviewSqlTool implements McpTool {

	/** Hard ceiling on returned rows whatever the caller asks for. */
	private static final int MAX_ROWS = 200;

	/**
	 * Used when 'limit' is absent; the value is clamped to 1..MAX_ROWS afterwards like any other.
	 */
	private static final int DEFAULT_ROWS = 20;

	/** Longer values are cut to this many characters. */
	private static final int MAX_VALUE_CHARS = 500;

	@Override
	public String getName() {
		return "migration_preview_sql";
	}

	@Override
	public String getDescription() {
		return "Run SQL against the SOURCE database of the open migration project and return the column metadata and a capped number of rows. Either pass 'sql' to try a statement ad-hoc, or pass 'index'/'wpName' to run that mapping's stored dataReadSql (taken live from the mapping editor when it is open). Use this before writing parse/resolve/build scripts: the 'alias' of each returned column is exactly the string row.byName(\"...\") must use, and a mismatch fails silently at import time rather than raising an error. SELECT only - anything else is rejected by the parser. $FNX$/$PNX$/$FN$/$PN$ template variables and :named binds are resolved from the project; anonymous '?' binds are rejected. Row cap defaults to 20 and is hard-limited to 200.";
	}

	/**
	 * The schema marks no key as required, so the rule that at least one of sql, index and wpName
	 * must be present is enforced in call(). additionalProperties false tells clients that no
	 * other keys are accepted.
	 */
	@Override
	public JsonObject getInputSchema() {

		JsonObject sql = new JsonObject();
		sql.add("type", "string");
		sql.add("description", "Ad-hoc SELECT to run. Takes precedence over 'index'/'wpName'. Useful for exploring the source schema before a mapping exists.");

		JsonObject index = new JsonObject();
		index.add("type", "integer");
		index.add("description", "Zero-based mapping position, from migration_project_info. Runs that mapping's dataReadSql.");

		JsonObject wpName = new JsonObject();
		wpName.add("type", "string");
		wpName.add("description", "Target workbench page class of the mapping whose SQL should run.");

		JsonObject limit = new JsonObject();
		limit.add("type", "integer");
		limit.add("description", "Maximum rows to return (default 20, hard cap 200).");

		JsonObject properties = new JsonObject();
		properties.add("sql", sql);
		properties.add("index", index);
		properties.add("wpName", wpName);
		properties.add("limit", limit);

		JsonObject schema = new JsonObject();
		schema.add("type", "object");
		schema.add("properties", properties);
		schema.add("additionalProperties", false);
		return schema;
	}

	@Override
	public McpToolResult call(JsonObject arguments) throws Exception {

		String sqlArg = rawString(arguments, "sql");
		// -1 stands for "index not supplied" in the checks below.
		int index = MigrationMcpSupport.optInt(arguments, "index", -1);
		String wpName = MigrationMcpSupport.optString(arguments, "wpName");
		int limit = MigrationMcpSupport.optInt(arguments, "limit", DEFAULT_ROWS);
		// Clamps into 1..200: a limit of 0 becomes 1, 500 becomes 200, and an absent limit stays
		// 20.
		limit = Math.max(1, Math.min(limit, MAX_ROWS));

		// Only a request with none of the three selectors is rejected here. When sql is given, the
		// UI task returns before index and wpName are looked at.
		if (sqlArg == null && index < 0 && wpName == null) {
			return McpToolResult.error(
					"Provide 'sql', or 'index'/'wpName' to run a mapping's stored SQL.");
		}

		MigrationProjectWindow window;
		try {
			window = MigrationMcpSupport.requireProjectWindow();
		} catch (MigrationMcpSupport.ToolFailure failure) {
			return McpToolResult.error(failure.getMessage());
		}

		// Resolve the SQL text (and the query service) on the SWT thread.
		final String[] errorHolder = new String[1];
		// Filled by the UI task. A non-null errorHolder means the other holders must not be used.
		final String[] sqlHolder = new String[1];
		final String[] sqlSourceHolder = new String[1];
		final MigrationSourceQueryService[] queryHolder = new MigrationSourceQueryService[1];

		SwtUi.sync(new SwtUi.Task<Void>() {
			@Override
			public Void run() {
				MigrationProject project = window.getProject();
				if (project == null) {
					errorHolder[0] = MigrationProjectWindow.NO_PROJECT_MESSAGE;
					return null;
				}

				MigrationSourceQueryService queryService = window.getQueryService();
				if (queryService == null) {
					errorHolder[0] = "The migration administrator is not authenticated; the source query service is unavailable.";
					return null;
				}
				queryHolder[0] = queryService;

				if (sqlArg != null) {
					sqlHolder[0] = sqlArg;
					sqlSourceHolder[0] = "ad-hoc 'sql' argument";
					return null;
				}

				// Reached only without ad-hoc sql, so at least one of index and wpName is set
				// here.
				MigrationMapping mapping = window.resolveMigrationMapping(null, index, wpName);
				if (mapping == null) {
					errorHolder[0] = "The request does not match a mapping in the open project. "
							+ "Call migration_project_info to list 'index' and 'wpName'.";
					return null;
				}
				String wpClass = mapping.getWPName();
				// Text from the mapping editor is preferred when it is open for this mapping.
				// Otherwise the SQL stored on the mapping is used.
				String sql = window.isMappingEditorOpenFor(mapping) ? window.getMappingEditorDataReadSql(wpClass) : null;
				// When the editor is open but yields null, the mapping's stored SQL is used
				// instead.
				sqlHolder[0] = sql != null ? sql : mapping.getDataReadSql();
				// Returned to the caller as sqlSource so it can tell which text actually ran.
				sqlSourceHolder[0] = "dataReadSql of mapping " + wpClass
						+ (window.isMappingEditorOpenFor(mapping) ? " (live editor content)" : "");
				return null;
			}
		});

		// Checked after sync returns. When it is null, queryHolder was filled by the task.
		if (errorHolder[0] != null) {
			return McpToolResult.error(errorHolder[0]);
		}

		// Runs after the UI task has finished, so the database round trip happens on this calling
		// thread rather than inside SwtUi.sync.
		return runQuery(queryHolder[0], sqlHolder[0], sqlSourceHolder[0], limit);
	}

	/** Runs off the SWT thread. */
	private McpToolResult runQuery(MigrationSourceQueryService queryService, String sql, String sqlSource, int rowLimit) {

		// openQuery takes a mapping, so a new MigrationMapping that carries only the SQL is built.
		// The project's own mappings are not modified.
		MigrationMapping probe = new MigrationMapping();
		probe.setDataReadSql(sql);

		MigrationQueryCursor query = null;
		try {
			// Asks for rowLimit + 1 rows, because the extra row, if it arrives, proves that more
			// data exists. With a limit of 20, a 21st row sets truncated; exactly 20 rows leaves
			// it false.
			query = queryService.openQuery(new NullProgressMonitor(), probe, rowLimit + 1L);

			if (query == null) {
				return McpToolResult.error("The source query returned no result set.");
			}

			JsonObject out = new JsonObject();
			out.add("sqlSource", sqlSource);
			out.add("rowLimit", rowLimit);

			// Null metadata yields columnCount 0, an empty columns array and an empty object for
			// every row.
			BasicDataColumnMeta[] columnMeta = query.getColumns();
			JsonArray columns = new JsonArray();
			if (columnMeta != null) {
				for (BasicDataColumnMeta col : columnMeta) {
					JsonObject column = new JsonObject();
					MigrationMcpSupport.addIfSet(column, "alias", col.Alias);
					MigrationMcpSupport.addIfSet(column, "caption", col.Caption);
					MigrationMcpSupport.addIfSet(column, "type", col.TypeClass);
					columns.add(column);
				}
			}
			out.add("columnCount", columnMeta != null ? columnMeta.length : 0);
			out.add("columns", columns);
			out.add("columnNote", "Use the 'alias' values verbatim in row.byName(\"...\"). "
					+ "An unmatched name returns null silently - the field imports empty with no error.");

			JsonArray rows = new JsonArray();
			int returned = 0;
			boolean truncated = false;
			IMigrationQueryRow row;
			while ((row = query.nextRow()) != null) {
				// Checked before adding, so at most rowLimit rows are written out and the extra
				// row only sets the flag.
				if (returned == rowLimit) {
					// One more row exists beyond the limit; we have our answer.
					truncated = true;
					break;
				}
				rows.add(rowJson(row, columnMeta));
				returned++;
			}

			out.add("rowCount", returned);
			out.add("truncated", truncated);
			if (truncated) {
				out.add("truncatedNote", "More rows exist; raise 'limit' (max " + MAX_ROWS + ") to see more.");
			}
			out.add("rows", rows);

			return McpToolResult.text(out.toString());

		} catch (Throwable e) {
			// Some exceptions carry no message; toString() then still gives at least the exception
			// class name.
			String message = e.getMessage() != null ? e.getMessage() : e.toString();
			return McpToolResult.error("Source query failed: " + message);
		} finally {
			if (query != null) {
				try {
					// Failures while closing are swallowed, so they cannot replace the result or
					// error being returned.
					query.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * One JSON object per row, keyed by column alias, falling back to the
	 * caption or the column position.
	 */
	private static JsonObject rowJson(IMigrationQueryRow row, BasicDataColumnMeta[] columnMeta) {

		JsonObject out = new JsonObject();
		if (columnMeta == null) {
			return out;
		}
		for (int i = 0; i < columnMeta.length; i++) {
			// Key per column: the alias if non-empty, else the caption, else "col" plus the
			// zero-based position. For example, a third column with neither alias nor caption
			// becomes col2.
			String key = !ae.isEmpty(columnMeta[i].Alias) ? columnMeta[i].Alias : columnMeta[i].Caption;
			if (ae.isEmpty(key)) {
				key = "col" + i;
			}

			// Values are read by position i, in the same order as columnMeta, not by key name.
			IMigrationQueryValue value = row.byIndex(i);
			Object data = value != null ? value.asObject() : null;

			// SQL NULLs are omitted.
			if (data == null) {
				continue;
			}

			String text = String.valueOf(data);
			// Cut by character count: a 600-character value keeps its first 500 characters
			// followed by an ellipsis and "(truncated)". Every non-null value is emitted as its
			// String.valueOf text.
			if (text.length() > MAX_VALUE_CHARS) {
				text = text.substring(0, MAX_VALUE_CHARS) + "\u2026(truncated)";
			}
			out.add(key, text);
		}
		return out;
	}

	private static String rawString(JsonObject arguments, String name) {

		return MigrationMcpSupport.rawString(arguments, name);
	}
}
