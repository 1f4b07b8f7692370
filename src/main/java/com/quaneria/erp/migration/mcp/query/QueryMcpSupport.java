/*
 * Helpers shared by the query tools, in three groups. Editor lookup walks every shell's widget
 * tree for DataProjectionQueryEditor instances, names each editor by its identity hash, and picks
 * a call's target from an explicit id, a lone editor, or a lone editor in the active shell. These
 * lookup methods read widgets, so they belong on the SWT thread. JSON shaping turns schema data,
 * column metadata and dataset rows into JSON, passing values through valueText so dates, decimals
 * and long text come out uniform. The diagnostics helper flattens HQL parse problems into the
 * shared diagnostic list.
 */
package com.quaneria.erp.migration.mcp.query;

import antlr.Token;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.string.ae;
import com.quaneria.bui.model.BasicDataColumnMeta;
import com.quaneria.bui.model.BasicQueryParameter;
import com.quaneria.bui.model.BasicRemoteDataset;
import com.quaneria.erp.base.editor.DataProjectionQueryEditor;
import com.quaneria.erp.base.hql.HqlSchemaData;
import com.quaneria.erp.base.hql.i;
import com.quaneria.erp.base.objects.DataProjectionQuery;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.orlang.scope.LanguageProblemType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/** Resolution and JSON shaping shared by the DataProjectionQuery MCP tools. */
@Keep
@KeepClassMembers
public final class QueryMcpSupport {

    /** Per-value cap so a single big text column cannot blow up the JSON. */
    public static final int MAX_VALUE_CHARS = 500;

    private QueryMcpSupport() {
    }

    // ==== editor resolution ==================================================

    /** All open DataProjectionQuery editors, across every shell of the display. */
    public static List<DataProjectionQueryEditor> findEditors(Display display) {
        // Disposed shells are skipped; the list keeps the order of display.getShells and of each
        // shell's children.
        List<DataProjectionQueryEditor> result = new ArrayList<DataProjectionQueryEditor>();
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed()) {
                collect(shell, result);
            }
        }
        return result;
    }

    /**
     * Depth-first walk that stops descending at an editor, so an editor nested inside another
     * editor's widgets is not collected; disposed children are skipped together with their
     * subtrees.
     */
    private static void collect(Composite composite, List<DataProjectionQueryEditor> result) {
        for (Control child : composite.getChildren()) {
            if (child.isDisposed()) {
                continue;
            }
            if (child instanceof DataProjectionQueryEditor) {
                result.add((DataProjectionQueryEditor) child);
            } else if (child instanceof Composite) {
                collect((Composite) child, result);
            }
        }
    }

    /** Stable id for tool calls: the editor object's identity hash. */
    public static String idOf(Object editor) {
        // An identity hash stays the same for the life of the object, so an id from query_focus
        // keeps matching as long as that editor object exists.
        return Integer.toHexString(System.identityHashCode(editor));
    }

    /**
     * Resolves the editor a tool call targets: an explicit id wins; otherwise
     * a single open editor is used; with several open the call must name one,
     * except that a single editor in the focused window is taken as default.
     */
    public static DataProjectionQueryEditor resolveEditor(Display display, String editorId)
            throws MigrationMcpSupport.ToolFailure {
        List<DataProjectionQueryEditor> editors = findEditors(display);
        // The empty check comes first, so even a call with an explicit id reports that no editor
        // is open, not that the id is unknown.
        if (editors.isEmpty()) {
            throw new MigrationMcpSupport.ToolFailure("No query (Veri Derleme Sorgusu) editor is open in the Orkestra client. "
                    + "Ask the user to open the query card (or create one), or pass 'hql' to work with ad-hoc text.");
        }
        if (!ae.isEmpty(editorId)) {
            for (DataProjectionQueryEditor editor : editors) {
                // Ids compare case-insensitively, so 'A1B2' matches an editor whose id prints as
                // 'a1b2'.
                if (editorId.equalsIgnoreCase(idOf(editor))) {
                    return editor;
                }
            }
            throw new MigrationMcpSupport.ToolFailure("No open query editor has id '" + editorId
                    + "'. Call query_focus for the list.");
        }
        // With exactly one editor open, that editor is used even if its window is not focused.
        if (editors.size() == 1) {
            return editors.get(0);
        }
        // With several editors, a default is taken only when exactly one of them sits in the
        // active shell. Two editors in that shell fail the call, and so does a null active shell,
        // because no editor's shell equals null.
        Shell active = display.getActiveShell();
        List<DataProjectionQueryEditor> sameShell = new ArrayList<DataProjectionQueryEditor>();
        for (DataProjectionQueryEditor editor : editors) {
            if (editor.getShell() == active) {
                sameShell.add(editor);
            }
        }
        if (sameShell.size() == 1) {
            return sameShell.get(0);
        }
        throw new MigrationMcpSupport.ToolFailure(editors.size() + " query editors are open and none is focused. "
                + "Call query_focus and pass 'editorId'.");
    }

    /** The editor a UI task targets, on the SWT thread; null with error[0] set when none resolves. */
    static DataProjectionQueryEditor resolveEditor(String editorId, String[] error) {
        // Display.getCurrent is non-null only on the UI thread, so this overload works only inside
        // an SWT task. It turns the failure into the out-parameter so the task can return null
        // instead of throwing.
        try {
            return resolveEditor(Display.getCurrent(), editorId);
        } catch (MigrationMcpSupport.ToolFailure e) {
            error[0] = e.getMessage();
            return null;
        }
    }

    /** As {@link #resolveEditor(String, String[])}, but null with error[0] left unset when no editor is open. */
    public static DataProjectionQueryEditor queryEditor(String editorId, String[] error) {
        // When no editor is open this returns null with error[0] untouched, so callers can treat
        // that as a normal case; any other failure still sets error[0].
        return findEditors(Display.getCurrent()).isEmpty() ? null : resolveEditor(editorId, error);
    }

    /** The editorId query_focus shows for the editor. */
    public static String editorId(DataProjectionQueryEditor editor) {
        return idOf(editor);
    }

    /** Summary of one open editor - what query_focus lists. */
    public static JsonObject editorSummary(DataProjectionQueryEditor editor) {
        JsonObject result = new JsonObject();
        result.add("editorId", idOf(editor));
        // The card may be null; the card fields are then left out, and only editorId, hasHqlEditor
        // and focusedWindow are reported.
        DataProjectionQuery card = (DataProjectionQuery) editor.k_();
        if (card != null) {
            if (card.getReference() != null) {
                result.add("reference", card.getReference().longValue());
            }
            MigrationMcpSupport.addIfSet(result, "code", card.getCode());
            MigrationMcpSupport.addIfSet(result, "description", card.getDescription());
            // Same mapping as query_list: type 1 is union, anything else is query.
            result.add("type", card.getType() == 1 ? "union" : "query");
            result.add("status", card.getStatus());
            result.add("recordLimit", card.getRecordLimit());
            result.add("hasParameterScript", !ae.isEmpty(card.getScriptCode()));
            MigrationMcpSupport.addIfSet(result, "rootClass", card.getRootClass());
        }
        result.add("hasHqlEditor", editor.a() != null);
        // True when the editor's window is the display's active shell, the same test resolveEditor
        // uses to pick its default.
        result.add("focusedWindow", editor.getShell() == editor.getDisplay().getActiveShell());
        return result;
    }

    // ==== schema shaping =====================================================

    /** {@link HqlSchemaData} as JSON: root entity, typed columns, parameters. */
    public static JsonObject schemaJson(HqlSchemaData schema) {
        JsonObject result = new JsonObject();
        // A null schema gives an empty object, with no columns or parameters keys.
        if (schema == null) {
            return result;
        }
        MigrationMcpSupport.addIfSet(result, "rootClass", schema.ClassName);
        result.add("columns", columnsJson(schema.Colums));
        JsonArray parameters = new JsonArray();
        if (schema.Parameters != null) {
            for (BasicQueryParameter parameter : schema.Parameters) {
                JsonObject p = new JsonObject();
                MigrationMcpSupport.addIfSet(p, "name", parameter.Name);
                MigrationMcpSupport.addIfSet(p, "type", parameter.ClassName);
                if (parameter.DefaultValue != null) {
                    // Defaults go through valueText, so a date default appears in the same ISO
                    // form as row values.
                    p.add("default", valueText(parameter.DefaultValue));
                }
                parameters.add(p);
            }
        }
        result.add("parameters", parameters);
        return result;
    }

    public static JsonArray columnsJson(BasicDataColumnMeta[] columns) {
        JsonArray result = new JsonArray();
        if (columns == null) {
            return result;
        }
        for (BasicDataColumnMeta column : columns) {
            JsonObject c = new JsonObject();
            MigrationMcpSupport.addIfSet(c, "alias", column.Alias);
            MigrationMcpSupport.addIfSet(c, "caption", column.Caption);
            MigrationMcpSupport.addIfSet(c, "type", column.TypeClass);
            MigrationMcpSupport.addIfSet(c, "format", column.Format);
            result.add(c);
        }
        return result;
    }

    /**
     * Rows as objects keyed by column alias (or caption), capped at {@code maxRows}.
     * Returns the number of rows written.
     */
    public static int rowsJson(BasicRemoteDataset data, int maxRows, JsonArray out) {
        if (data == null || data.Rows == null) {
            return 0;
        }
        BasicDataColumnMeta[] columns = data.getDataColumnsOnly();
        int written = 0;
        for (Serializable[] row : data.Rows) {
            // Stops at maxRows; later rows are neither read nor counted, so the return value never
            // exceeds maxRows.
            if (written >= maxRows) {
                break;
            }
            JsonObject obj = new JsonObject();
            if (row != null && columns != null) {
                for (int c = 0; c < columns.length; c++) {
                    Serializable raw = data.a(written, row, columns[c].Index);
                    // Null cells are left out, so a row object can have fewer keys than there are
                    // columns.
                    if (raw != null) {
                        obj.add(columnKey(columns[c], c), valueText(raw));
                    }
                }
            }
            // A null row still adds an empty object, which keeps output positions in the same
            // order as the dataset's rows.
            out.add(obj);
            written++;
        }
        return written;
    }

    /**
     * The key falls back from alias to caption to position: a third column with neither becomes
     * col2.
     */
    private static String columnKey(BasicDataColumnMeta column, int position) {
        if (!ae.isEmpty(column.Alias)) {
            return column.Alias;
        }
        if (!ae.isEmpty(column.Caption)) {
            return column.Caption;
        }
        return "col" + position;
    }

    /** Cell value as JSON-safe text: dates ISO, numbers plain, long text trimmed. */
    public static String valueText(Object raw) {
        String text;
        if (raw instanceof Date) {
            // A new formatter is made on each call, since SimpleDateFormat is not thread-safe. It
            // uses the default time zone and writes no zone suffix.
            text = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format((Date) raw);
        } else if (raw instanceof BigDecimal) {
            // Trailing zeros are stripped and exponent form is avoided: 12.500 gives 12.5, and
            // 1000.00 gives 1000 rather than 1E+3.
            text = ((BigDecimal) raw).stripTrailingZeros().toPlainString();
        } else {
            text = String.valueOf(raw);
        }
        // A 600-char value comes out as its first 500 chars followed by the truncation marker.
        if (text.length() > MAX_VALUE_CHARS) {
            text = text.substring(0, MAX_VALUE_CHARS) + "\u2026(truncated)";
        }
        return text;
    }

    // ==== diagnostics ========================================================

    /** Flatten HQL parse problems (with line/column when known) into a list. */
    public static void hqlDiagnostics(JsonArray out, List<i> problems) {
        if (problems == null) {
            return;
        }
        for (i problem : problems) {
            if (problem == null) {
                continue;
            }
            LanguageProblemType type = problem.d();
            // A problem with no type is recorded as ERROR.
            JsonObject d = MigrationMcpSupport.addDiagnostic(out, "parse",
                    type != null ? type.name() : "ERROR", null, problem.b());
            Token token = problem.c();
            // Line and column are added only when the token has a positive line number.
            if (token != null && token.getLine() > 0) {
                d.add("line", token.getLine());
                d.add("column", token.getColumn());
                if (!ae.isEmpty(token.getText())) {
                    d.add("near", token.getText());
                }
            }
        }
    }
}
