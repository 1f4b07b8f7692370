/*
 * Runs the client in a child JVM and talks newline-delimited JSON-RPC to it over the child's stdin
 * and stdout, as an MCP client does. The first test opens a session, sends the initialized
 * notification, calls and lists tools, then closes stdin to end the process. The second shows that
 * a bad start option ends the process before any message is read. Both stream fields are set per
 * test, and request and callTool use them.
 */
package com.quaneria.relax.client.mcp;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.relax.client.ClientMain;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts the client as the README does and drives its MCP server over stdio as a client does. */
class McpServerTest {
    /**
     * Pipes to the child's stdin and from its stdout; each test sets both before its first
     * request.
     */
    private OutputStream toServer;
    private BufferedReader fromServer;

    /**
     * Uses the java launcher of the running JVM and the test classpath, so the child sees the same
     * classes. Stdin and stdout stay pipes; stderr goes wherever the caller says.
     */
    private static Process start(ProcessBuilder.Redirect errors, String... options) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ClientMain.class.getName()));
        command.addAll(Arrays.asList(options));
        return new ProcessBuilder(command).redirectError(errors).start();
    }

    /**
     * Sends one message as a single UTF-8 line, flushes, and blocks for the next line of output,
     * so the server must answer each request with exactly one line, in order. The id check (with
     * -1 when the id is absent) catches a reply meant for another request, and it shows the whole
     * reply on failure.
     */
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
    void firstCallSeesTheWindowsOfTheOptionsAndCallsAnswerWithAndWithoutError() throws Exception {
        // Smallest project file: one mapping with a read query, written to a temp file that the
        // finally block deletes.
        Path project = Files.createTempFile("project", ".json");
        Files.write(project, ("{\"name\":\"Demo\",\"connection\":{},\"mappings\":[{\"wpName\":\"com.quaneria.erp.deposit.wp.WPFinParty\","
                + "\"dataReadSql\":\"SELECT 1\"}]}").getBytes(StandardCharsets.UTF_8));
        // Stderr is inherited, so the child's log shows in the test output.
        Process client = start(ProcessBuilder.Redirect.INHERIT, "--project", project.toString(), "--mapping", "0");
        try {
            toServer = client.getOutputStream();
            fromServer = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            JsonObject init = request(1, "initialize", new JsonObject().add("protocolVersion", "2024-11-05")
                    .add("capabilities", new JsonObject())
                    .add("clientInfo", new JsonObject().add("name", "test").add("version", "1")));
            assertTrue(init.get("capabilities").asObject().get("tools") != null);
            // A notification has no id and gets no reply, so it is written directly rather than
            // through request; the flush in the next request pushes it out along with that
            // message.
            toServer.write("{\"jsonrpc\":\"2.0\",\"method\":\"notifications/initialized\"}\n".getBytes(StandardCharsets.UTF_8));

            JsonObject focus = callTool(2, "migration_focus");
            assertFalse(focus.getBoolean("isError", false));
            JsonObject payload = Json.parse(focus.get("content").asArray().get(0).asObject().getString("text", null)).asObject();
            assertTrue(payload.getBoolean("mappingEditorOpen", false), payload.toString());
            assertEquals("mapping-editor-dialog", payload.getString("writesRouteTo", null));

            JsonArray tools = request(3, "tools/list", new JsonObject()).get("tools").asArray();
            // Pins the number of registered tools; adding or removing a tool changes this count.
            assertEquals(32, tools.size());
            for (int i = 0; i < tools.size(); i++) {
                JsonObject tool = tools.get(i).asObject();
                assertFalse(tool.getString("description", "").isEmpty(), tool.getString("name", "?"));
                assertEquals("object", tool.get("inputSchema").asObject().getString("type", null));
            }

            // No --query option was given, so the tool reports failure as a normal result with
            // isError set, not as a JSON-RPC error, which request could not return.
            JsonObject query = callTool(4, "query_get");
            assertTrue(query.getBoolean("isError", false));
            assertTrue(query.get("content").asArray().get(0).asObject().getString("text", "").startsWith("No query"));

            // Closing stdin is the end-of-session signal: the server must stop on end of input and
            // exit with 0 within the timeout.
            toServer.close();
            assertTrue(client.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, client.exitValue());
        } finally {
            client.destroyForcibly();
            Files.delete(project);
        }
    }

    @Test
    void anOptionNamingNothingEndsTheStartWithItsMessage() throws Exception {
        Path errors = Files.createTempFile("client", ".err");
        // Stderr goes to a file so the message can be read after exit.
        Process client = start(ProcessBuilder.Redirect.to(errors.toFile()), "--query", "NO-SUCH-CODE");
        try {
            // stdin stays open: the start ends on its own.
            assertTrue(client.waitFor(60, TimeUnit.SECONDS));
            assertEquals(1, client.exitValue());
            // A first read of -1 means stdout closed without a single byte, so nothing was written
            // there before the exit.
            assertEquals(-1, client.getInputStream().read());
            assertTrue(Files.readString(errors).contains("No saved query card with code 'NO-SUCH-CODE'."));
        } finally {
            client.destroyForcibly();
            Files.delete(errors);
        }
    }
}
