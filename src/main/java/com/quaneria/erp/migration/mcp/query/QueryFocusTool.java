package com.quaneria.erp.migration.mcp.query;

import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.a;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/** Lists the open DataProjectionQuery editors - also where to look up an
 *  editorId when several queries are open. */
@Keep
@KeepClassMembers
public class QueryFocusTool implements a {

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
        // Takes no arguments; the schema has an empty property set.
        return MigrationMcpSupport.objectSchema(new JsonObject());
    }

    /**
     * The arguments are not read; every open editor is listed.
     */
    public McpToolResult call(JsonObject arguments) throws Exception {
        final JsonObject result = (JsonObject) SwtUi.sync(new SwtUi.a() {

        });
        return McpToolResult.text(result.toString());
    }
}
