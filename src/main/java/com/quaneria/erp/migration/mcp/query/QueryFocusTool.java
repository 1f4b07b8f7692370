/*
 * Implements the query_focus tool, which reports every open query editor and the one the other
 * query tools would pick when called without an editorId. The whole scan runs in a single SWT task
 * because shells and editors may only be read on the UI thread. The finished JSON is then handed
 * back to the calling thread. The tool takes no arguments.
 */
package com.quaneria.erp.migration.mcp.query;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.base.editor.DataProjectionQueryEditor;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import java.util.List;

import org.eclipse.swt.widgets.Display;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/** Lists the open DataProjectionQuery editors - also where to look up an
 *  editorId when several queries are open. */
@Keep
@KeepClassMembers
public class QueryFocusTool implements McpTool {

    public String getName() {
        return "query_focus";
    }

    public String getDescription() {
        return "List the DataProjectionQuery (Veri Derleme Sorgusu) editors open in the Orkestra client - "
                + "editorId, code, description, type (query/union), status, record limit, whether it "
                + "has a parameter script - and which one the other query_* tools resolve to when no "
                + "editorId is given. Workflow: query_context (entities + reference) -> query_set -> "
                + "query_compile -> query_execute, repeat; the user saves the card. Ad-hoc HQL "
                + "('hql' argument) works with no editor open.";
    }

    public JsonObject getInputSchema() {
        return MigrationMcpSupport.objectSchema(new JsonObject());
    }

    public McpToolResult call(JsonObject arguments) throws Exception {
        // All widget access happens inside this task; only the finished JSON object crosses back
        // to the calling thread.
        final JsonObject result = (JsonObject) SwtUi.sync(new SwtUi.Task() {
            public JsonObject run() throws Exception {
                Display display = Display.getCurrent();
                List<DataProjectionQueryEditor> editors = QueryMcpSupport.findEditors(display);
                JsonArray list = new JsonArray();
                for (DataProjectionQueryEditor editor : editors) {
                    list.add(QueryMcpSupport.editorSummary(editor));
                }
                JsonObject json = new JsonObject();
                json.add("editors", list);
                // count always equals the length of the editors array built just above.
                json.add("count", editors.size());
                if (editors.isEmpty()) {
                    json.add("note", "No query editor is open; query_list, and query_compile/query_execute with 'hql' or 'code', still work.");
                } else {
                    // The editor the other tools use when no editorId is given, or why there is none.
                    try {
                        // Resolving with a null id applies the same default rule as the other
                        // tools: a single open editor, or a single editor in the active shell.
                        // When neither holds, the ToolFailure message goes into defaultNote and
                        // the call still succeeds.
                        json.add("defaultEditorId", QueryMcpSupport.idOf(QueryMcpSupport.resolveEditor(display, null)));
                    } catch (MigrationMcpSupport.ToolFailure e) {
                        json.add("defaultNote", e.getMessage());
                    }
                }
                return json;
            }
        });
        return McpToolResult.text(result.toString());
    }
}
