package com.quaneria.relax.client.mcp;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import io.modelcontextprotocol.server.McpSyncServer;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Drives the MCP server over its stdio streams as a client does. */
class McpServerTest {
    private OutputStream toServer;
    private BufferedReader fromServer;

    private JsonObject request(int id, String method, JsonObject params) throws Exception {
        JsonObject message = new JsonObject().add("jsonrpc", "2.0").add("id", id).add("method", method).add("params", params);
        toServer.write((message + "\n").getBytes(StandardCharsets.UTF_8));
        toServer.flush();
        JsonObject reply = Json.parse(fromServer.readLine()).asObject();
        assertEquals(id, reply.getInt("id", -1), reply.toString());
        return reply.get("result").asObject();
    }

    private JsonObject callTool(int id, String name) throws Exception {
        return request(id, "tools/call", new JsonObject().add("name", name).add("arguments", new JsonObject()));
    }

    @Test
    void listsAllToolsAndAnswersCallsWithAndWithoutError() throws Exception {
        McpTestSupport.display();
        PipedOutputStream clientOut = new PipedOutputStream();
        PipedInputStream serverIn = new PipedInputStream(clientOut, 1 << 16);
        PipedOutputStream serverOut = new PipedOutputStream();
        PipedInputStream clientIn = new PipedInputStream(serverOut, 1 << 20);
        toServer = clientOut;
        fromServer = new BufferedReader(new InputStreamReader(clientIn, StandardCharsets.UTF_8));
        McpSyncServer server = McpClientService.serve(serverIn, serverOut);
        try {
            JsonObject init = request(1, "initialize", new JsonObject().add("protocolVersion", "2024-11-05")
                    .add("capabilities", new JsonObject())
                    .add("clientInfo", new JsonObject().add("name", "test").add("version", "1")));
            assertTrue(init.get("capabilities").asObject().get("tools") != null);
            toServer.write("{\"jsonrpc\":\"2.0\",\"method\":\"notifications/initialized\"}\n".getBytes(StandardCharsets.UTF_8));

            JsonArray tools = request(2, "tools/list", new JsonObject()).get("tools").asArray();
            assertEquals(32, tools.size());
            for (int i = 0; i < tools.size(); i++) {
                JsonObject tool = tools.get(i).asObject();
                assertFalse(tool.getString("description", "").isEmpty(), tool.getString("name", "?"));
                assertEquals("object", tool.get("inputSchema").asObject().getString("type", null));
            }

            JsonObject focus = callTool(3, "migration_focus");
            assertFalse(focus.getBoolean("isError", false));
            JsonObject payload = Json.parse(focus.get("content").asArray().get(0).asObject().getString("text", null)).asObject();
            assertFalse(payload.getBoolean("projectWindowOpen", true));
            assertEquals(0, payload.getInt("projectWindowCount", -1));

            JsonObject info = callTool(4, "migration_project_info");
            assertTrue(info.getBoolean("isError", false));
            assertTrue(info.get("content").asArray().get(0).asObject().getString("text", "").startsWith("No migration project is open"));
        } finally {
            server.closeGracefully();
        }
    }
}
