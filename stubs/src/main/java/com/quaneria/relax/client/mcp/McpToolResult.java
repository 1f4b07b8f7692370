/* Stand-in for the desktop client's MCP server bundle: a tool's result, one text content, error or not. */
package com.quaneria.relax.client.mcp;

public final class McpToolResult {
    private final String text;
    private final boolean error;

    private McpToolResult(String text, boolean error) {
        this.text = text;
        this.error = error;
    }

    public static McpToolResult text(String text) {
        return new McpToolResult(text, false);
    }

    public static McpToolResult error(String message) {
        return new McpToolResult(message, true);
    }

    public String getText() {
        return text;
    }

    public boolean isError() {
        return error;
    }
}
