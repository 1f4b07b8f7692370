/*
 * Implements the query_get tool: on the SWT thread it resolves one editor and returns its id,
 * title, HQL text and parameter-script text, with each text passed through nonNull. A resolution
 * failure is carried out of the UI task through a one-slot array and becomes an error result.
 */
package com.quaneria.erp.migration.mcp.query;

import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.base.editor.DataProjectionQueryEditor;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/** The in-memory contents of one open query editor: HQL and parameter script. */
@Keep
@KeepClassMembers
public class QueryGetTool implements McpTool {

    public String getName() {
        return "query_get";
    }

    public String getDescription() {
        return "Return the HQL text (including unsaved edits) and the parameter script of an open "
                + "DataProjectionQuery editor (editorId, or the focused/only one).";
    }

    public JsonObject getInputSchema() {
        JsonObject properties = new JsonObject();
        properties.add("editorId", MigrationMcpSupport.schemaProp("string",
                "Query editor from query_focus."));
        return MigrationMcpSupport.objectSchema(properties);
    }

    public McpToolResult call(JsonObject arguments) throws Exception {
        final String editorId = MigrationMcpSupport.optString(arguments, "editorId");
        // Filled by resolveEditor inside the task; a set value means the task returned null.
        final String[] fatal = new String[1];
        final JsonObject result = (JsonObject) SwtUi.sync(new SwtUi.Task() {
            public JsonObject run() throws Exception {
                DataProjectionQueryEditor editor = QueryMcpSupport.resolveEditor(editorId, fatal);
                if (editor == null) {
                    return null;
                }
                JsonObject json = new JsonObject();
                // The same hex id that query_focus lists, so the caller can pass it back as
                // editorId.
                json.add("editorId", QueryMcpSupport.idOf(editor));
                json.add("title", QueryContextTool.nonNull(editor.getTitle()));
                json.add("hql", QueryContextTool.nonNull(editor.getDataProjectionQuery().getHqlQuery()));
                json.add("parameterScript", QueryContextTool.nonNull(QueryEditorAccess.getParameterScriptText(editor)));
                return json;
            }
        });
        // Must be checked before result is used, since result is null whenever fatal[0] holds a
        // message.
        if (fatal[0] != null) {
            return McpToolResult.error(fatal[0]);
        }
        return McpToolResult.text(result.toString());
    }
}
