/*
 * Stand-in for the desktop client's MCP server bundle: keeps the registered tools and serves them over stdio
 * with the MCP Java SDK. Tool calls run one at a time on the transport's reader thread, never on the SWT display
 * thread; the SDK's stdio transport fails to send replies that are emitted concurrently.
 */
package com.quaneria.relax.client.mcp;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.server.McpSyncServer;
import io.modelcontextprotocol.server.transport.StdioServerTransportProvider;
import io.modelcontextprotocol.spec.McpSchema;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class McpClientService {
    private static final Map<String, McpTool> TOOLS = new LinkedHashMap<>();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static synchronized void registerTool(McpTool tool) {
        TOOLS.put(tool.getName(), tool);
    }

    public static synchronized Collection<McpTool> getTools() {
        return new ArrayList<>(TOOLS.values());
    }

    /** Runs one tool; an unknown name or a thrown exception becomes an error result. */
    public static McpToolResult callTool(String name, JsonObject arguments) {
        McpTool tool;
        synchronized (McpClientService.class) {
            tool = TOOLS.get(name);
        }
        if (tool == null) {
            return McpToolResult.error("Unknown tool: " + name);
        }
        try {
            McpToolResult result = tool.call(arguments);
            return result != null ? result : McpToolResult.error("Tool " + name + " returned no result.");
        } catch (Throwable t) {
            String message = t.getMessage();
            return McpToolResult.error(t.getClass().getSimpleName() + (message != null ? ": " + message : ""));
        }
    }

    /** Starts the MCP server on the given streams (stdin/stdout for the client); it answers until the input closes. */
    public static McpSyncServer serve(InputStream in, OutputStream out) {
        List<McpServerFeatures.SyncToolSpecification> specs = new ArrayList<>();
        for (McpTool tool : getTools()) {
            McpSchema.Tool schema = new McpSchema.Tool(tool.getName(), tool.getDescription(), tool.getInputSchema().toString());
            specs.add(new McpServerFeatures.SyncToolSpecification(schema, (exchange, args) -> toSchema(callTool(tool.getName(), toJson(args)))));
        }
        return McpServer.sync(new StdioServerTransportProvider(MAPPER, in, out))
                .serverInfo("relax-client", "1.0")
                .capabilities(McpSchema.ServerCapabilities.builder().tools(false).build())
                .tools(specs)
                .immediateExecution(true)
                .build();
    }

    private static JsonObject toJson(Map<String, Object> args) {
        if (args == null) {
            return null;
        }
        try {
            JsonValue value = Json.parse(MAPPER.writeValueAsString(args));
            return value.isObject() ? value.asObject() : null;
        } catch (Exception e) {
            throw new IllegalArgumentException("Arguments are not JSON: " + e.getMessage(), e);
        }
    }

    private static McpSchema.CallToolResult toSchema(McpToolResult result) {
        return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent(result.getText())), result.isError());
    }
}
