/*
 * Implements the query_execute tool: call picks one of three sources for a query, runs it through
 * QueryRunner and turns the dataset into a JSON report of columns and rows. A saved card wins over
 * 'hql', which wins over the open editor. The editor branch first takes an EditorSnapshot on the
 * SWT thread, and after the run it may go back to that thread to show the result in the editor's
 * preview tab. Every run asks for one row more than the limit so the report can flag truncation.
 * Source or run failures return an error result, while HQL that does not compile returns a normal
 * report with diagnostics.
 */
package com.quaneria.erp.migration.mcp.query;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.bui.model.BasicDataColumnMeta;
import com.quaneria.bui.model.BasicRemoteDataset;
import com.quaneria.erp.base.editor.DataProjectionQueryEditor;
import com.quaneria.erp.base.objects.DataProjectionQuery;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import java.util.Map;

import org.eclipse.swt.widgets.Display;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Runs a query and returns its columns and rows.
 *
 * Three source modes, first non-empty wins:
 *
 *   - 'code' / 'reference' : a SAVED DataProjectionQuery card is run on
 *     the server.
 *   - 'hql' argument      : ad-hoc HQL sent to the server.
 *   - editor source (DEFAULT) : the open query editor's CURRENT text - the
 *     in-memory copy, including edits never saved. The editor's own
 *     parameter script supplies the binds.
 *
 * 'showInEditor' shows the result on the editor's preview tab (editor source
 * only).
 */
@Keep
@KeepClassMembers
public class QueryExecuteTool implements McpTool {

    private static final int DEFAULT_ROWS = 50;
    private static final int MAX_ROWS = 500;

    public String getName() {
        return "query_execute";
    }

    public String getDescription() {
        return "Execute a query and return its columns (alias, caption, type) and up to 'limit' rows "
                + "(default " + DEFAULT_ROWS + ", max " + MAX_ROWS + "; 'truncated' says whether more exist). Source, in order: "
                + "'code' or 'reference' runs a SAVED query card on the server; 'hql' runs ad-hoc "
                + "text; otherwise the open editor's current HQL with its parameter script (unsaved "
                + "edits included). 'params' binds :named parameters (numbers, strings, booleans; "
                + "ISO dates 'yyyy-MM-dd' become dates). 'showInEditor' also shows the rows on the "
                + "editor's preview tab. Read-only: nothing is saved.";
    }

    public JsonObject getInputSchema() {
        JsonObject properties = new JsonObject();
        properties.add("hql", MigrationMcpSupport.schemaProp("string",
                "Ad-hoc HQL to run."));
        properties.add("code", MigrationMcpSupport.schemaProp("string",
                "Code of a saved query card to run."));
        properties.add("reference", MigrationMcpSupport.schemaProp("integer",
                "Reference of a saved query card to run."));
        properties.add("editorId", MigrationMcpSupport.schemaProp("string",
                "Query editor from query_focus."));
        properties.add("params", MigrationMcpSupport.schemaProp("object",
                "Values for :named parameters."));
        properties.add("limit", MigrationMcpSupport.schemaProp("integer",
                "Maximum rows (default " + DEFAULT_ROWS + ", max " + MAX_ROWS + ")."));
        properties.add("showInEditor", MigrationMcpSupport.schemaProp("boolean",
                "Also show the result on the open editor's preview tab (editor source only)."));
        return MigrationMcpSupport.objectSchema(properties);
    }

    public McpToolResult call(JsonObject arguments) throws Exception {
        // Clamps the requested limit into 1..MAX_ROWS and uses DEFAULT_ROWS when it is absent: 0
        // becomes 1 and 900 becomes 500.
        int limit = Math.max(1, Math.min(MigrationMcpSupport.optInt(arguments, "limit", DEFAULT_ROWS), MAX_ROWS));
        Map<String, Object> params = QueryRunner.params(arguments);

        String code = MigrationMcpSupport.optString(arguments, "code");
        JsonValue referenceValue = arguments.get("reference");
        Long reference;
        try {
            // A reference that is absent or not a JSON number becomes null, so a string reference
            // is ignored and the source falls through to 'hql' or the editor.
            reference = referenceValue != null && referenceValue.isNumber() ? Long.valueOf(referenceValue.asLong()) : null;
        } catch (NumberFormatException e) {
            // A number with a fraction, such as 12.5, is no reference.
            return McpToolResult.error("'reference' must be a whole number, not " + referenceValue + ".");
        }
        String hql = MigrationMcpSupport.rawString(arguments, "hql");

        JsonObject report = new JsonObject();
        BasicRemoteDataset ds;
        try {
            // Source precedence: a code or reference selects the saved card even when 'hql' is
            // also given.
            if (code != null || reference != null) {
                report.add("source", "savedQuery");
                // Fetches limit + 1 rows so truncation can be detected: with limit 50, a 51st
                // returned row sets 'truncated' while only 50 rows are written.
                ds = QueryRunner.executeSaved(code, reference, params, limit + 1);
            } else if (hql != null) {
                report.add("source", "argument");
                // Compiling first means HQL with errors is never sent to the server; the failure
                // comes back as a normal text report, not an error result.
                QueryRunner.Compiled compiled = QueryRunner.compile(hql);
                if (!compiled.ok()) {
                    return compileFailure(report, compiled);
                }
                ds = QueryRunner.preview(compiled, params, limit + 1, null, null, null);
            } else {
                report.add("source", "editor");
                // The snapshot throws ToolFailure for an unresolved editor or empty HQL, and the
                // first catch below turns that into an error result.
                EditorSnapshot snapshot = snapshot(MigrationMcpSupport.optString(arguments, "editorId"));
                QueryRunner.Compiled compiled = QueryRunner.compile(snapshot.hql);
                if (!compiled.ok()) {
                    return compileFailure(report, compiled);
                }
                // Only this branch passes the editor's parameter-script class and bytes and its
                // card, so editor runs get the script's binds and the card's scope; the other
                // branches pass nulls.
                ds = QueryRunner.preview(compiled, params, limit + 1,
                        snapshot.scriptClass, snapshot.scriptData, snapshot.card);
                // 'showInEditor' is read only here, so it is ignored for saved and ad-hoc runs,
                // and it is also skipped when the run returned no dataset.
                boolean show = MigrationMcpSupport.optBoolean(arguments, "showInEditor", false);
                if (show && ds != null) {
                    // The editor is resolved again on the SWT thread with the same editorId,
                    // because editor widgets may only be touched there; a ToolFailure from that
                    // lookup is caught below.
                    SwtUi.sync(new SwtUi.Task() {
                        public Object run() throws Exception {
                            QueryMcpSupport.resolveEditor(Display.getCurrent(),
                                    MigrationMcpSupport.optString(arguments, "editorId")).showPreview(ds);
                            return null;
                        }
                    });
                    report.add("shownInEditor", true);
                }
            }
        } catch (MigrationMcpSupport.ToolFailure f) {
            return McpToolResult.error(f.getMessage());
        } catch (Exception e) {
            return McpToolResult.error("Query failed: " + MigrationMcpSupport.messageOf(e));
        }

        // A null dataset is reported as success with zero rows and an explanatory note, not as an
        // error.
        if (ds == null) {
            report.add("rowCount", 0);
            report.add("note", "The server returned no dataset (no rows, or the query is not allowed to run in this scope).");
            return McpToolResult.text(report.toString());
        }

        BasicDataColumnMeta[] metas = ds.getDataColumnsOnly();
        report.add("columns", QueryMcpSupport.columnsJson(metas));

        JsonArray rows = new JsonArray();
        // rowsJson writes at most limit rows, so the extra probe row fetched above never appears
        // in the output.
        int shown = QueryMcpSupport.rowsJson(ds, limit, rows);
        // available counts every row the server returned, at most limit + 1, and is compared
        // against limit to decide truncation.
        int available = ds.Rows != null ? ds.Rows.length : 0;
        report.add("rowLimit", limit);
        report.add("rowCount", shown);
        report.add("truncated", available > limit);
        if (available > limit) {
            report.add("truncatedNote", "More rows exist; raise 'limit' (max " + MAX_ROWS + ") or add filters.");
        }
        report.add("rows", rows);
        // A saved card may impose its own smaller limit server-side; say so.
        if ("savedQuery".equals(report.get("source").asString())) {
            report.add("limitNote", "A saved card's own record limit can lower the row count further.");
        }
        return McpToolResult.text(report.toString());
    }

    /**
     * Builds the report for HQL that fails to compile, keeping the 'source' already set and adding
     * success=false with the compiler diagnostics.
     */
    private static McpToolResult compileFailure(JsonObject report, QueryRunner.Compiled compiled) {
        report.add("success", false);
        report.add("diagnostics", compiled.Diagnostics);
        report.add("note", "The HQL does not compile; nothing was executed.");
        return McpToolResult.text(report.toString());
    }

    /** HQL, parameter script and run scope as one consistent snapshot from the SWT thread. */
    private static EditorSnapshot snapshot(final String editorId) throws Exception {
        // One-slot out-parameter: the SWT task stores a resolution failure here and returns null,
        // and the calling thread rethrows it after sync returns.
        final String[] fatal = new String[1];
        final EditorSnapshot snapshot = (EditorSnapshot) SwtUi.sync(new SwtUi.Task() {
            public EditorSnapshot run() throws Exception {
                DataProjectionQueryEditor editor = QueryMcpSupport.resolveEditor(editorId, fatal);
                if (editor == null) {
                    return null;
                }
                // All four fields are read inside one UI task, so the HQL, the script and the card
                // come from the same editor state.
                EditorSnapshot result = new EditorSnapshot();
                result.hql = editor.getDataProjectionQuery().getHqlQuery();
                result.scriptClass = QueryEditorAccess.scriptClass(editor);
                result.scriptData = QueryEditorAccess.scriptData(editor);
                result.card = (DataProjectionQuery) editor.k_();
                return result;
            }
        });
        // Checked before snapshot is touched, because snapshot is null whenever fatal[0] was set.
        if (fatal[0] != null) {
            throw new MigrationMcpSupport.ToolFailure(fatal[0]);
        }
        // Blank HQL, such as only spaces, is rejected here before QueryRunner.compile sees it.
        if (snapshot.hql == null || snapshot.hql.trim().isEmpty()) {
            throw new MigrationMcpSupport.ToolFailure("The editor's HQL is empty.");
        }
        return snapshot;
    }
}
