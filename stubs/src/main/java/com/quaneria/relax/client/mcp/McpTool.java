/* Stand-in for the desktop client's MCP server bundle: the tool contract the server lists and calls. */
package com.quaneria.relax.client.mcp;

import com.eclipsesource.json.JsonObject;

public interface McpTool {
    String getName();

    String getDescription();

    JsonObject getInputSchema();

    McpToolResult call(JsonObject arguments) throws Exception;
}
