package com.quaneria.relax.client.mcp;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.migration.mcp.MigrationMcpTools;
import com.quaneria.relax.client.mcp.tools.SwtUi;
import org.eclipse.swt.widgets.Display;

import java.util.concurrent.CountDownLatch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Test helper: one SWT display on its own thread running the event loop, as the client has, and the registered tools. */
public final class McpTestSupport {
    private static Display display;

    private McpTestSupport() {
    }

    public static synchronized Display display() {
        if (display == null) {
            CountDownLatch ready = new CountDownLatch(1);
            Thread ui = new Thread(() -> {
                display = new Display();
                ready.countDown();
                while (!display.isDisposed()) {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                }
            }, "swt-ui");
            ui.setDaemon(true);
            ui.start();
            try {
                ready.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            MigrationMcpTools.register();
        }
        return display;
    }

    /** Runs the task on the display thread and returns its value. */
    public static <T> T ui(SwtUi.Task<T> task) throws Exception {
        display();
        return SwtUi.sync(task);
    }

    /** Calls a registered tool from this (non-UI) thread, as the MCP server does. */
    public static McpToolResult call(String tool, String jsonArguments) {
        display();
        return McpClientService.callTool(tool, jsonArguments == null ? null : Json.parse(jsonArguments).asObject());
    }

    /** Calls a tool that must succeed and returns its JSON. */
    public static JsonObject ok(String tool, String jsonArguments) {
        McpToolResult result = call(tool, jsonArguments);
        assertFalse(result.isError(), result.getText());
        return Json.parse(result.getText()).asObject();
    }

    /** Calls a tool that must fail and returns its error text. */
    public static String error(String tool, String jsonArguments) {
        McpToolResult result = call(tool, jsonArguments);
        assertTrue(result.isError(), result.getText());
        return result.getText();
    }
}
