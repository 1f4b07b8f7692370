/*
 * Stand-in for the desktop client's start: opens the ERP-server stand-in, creates the SWT display, registers the
 * migration plug-in's MCP tools, opens the windows named by the arguments, serves MCP on stdio and runs the event
 * loop until stdin closes or the last window is closed.
 */
package com.quaneria.relax.client;

import com.quaneria.erp.migration.mcp.MigrationMcpTools;
import com.quaneria.relax.client.mcp.McpClientService;
import org.eclipse.swt.widgets.Display;

import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.PrintStream;

public final class ClientMain {
    private ClientMain() {
    }

    public static void main(String[] args) throws Exception {
        // stdout carries the MCP protocol only; everything else printed goes to stderr.
        PrintStream protocolOut = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        System.setOut(System.err);
        ErpServer.open();
        Display display = new Display();
        MigrationMcpTools.register();
        boolean[] inputClosed = new boolean[1];
        InputStream in = new WatchedInput(System.in, () -> {
            inputClosed[0] = true;
            display.wake();
        });
        boolean windowsOpened;
        try {
            windowsOpened = openWindows(display, args);
        } catch (Exception e) {
            // A name in the options that does not exist ends the start before anything is served.
            System.err.println(e.getMessage() != null ? e.getMessage() : e.toString());
            System.exit(1);
            return;
        }
        io.modelcontextprotocol.server.McpSyncServer server = McpClientService.serve(in, protocolOut);
        while (!inputClosed[0] && !(windowsOpened && display.getShells().length == 0)) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        server.closeGracefully();
        display.dispose();
        System.exit(0);
    }

    /** Opens the windows a user would have opened, as the arguments name them; true when any was opened. */
    private static boolean openWindows(Display display, String[] args) throws Exception {
        boolean opened = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--query":
                    com.quaneria.erp.base.editor.DataProjectionQueryEditor.open(display, args[++i]);
                    opened = true;
                    break;
                case "--project":
                    new com.quaneria.erp.migration.ui.MigrationProjectWindow(null, MigrationProjectFile.read(java.nio.file.Paths.get(args[++i]))).open();
                    opened = true;
                    break;
                case "--mapping": {
                    java.util.List<com.quaneria.erp.migration.ui.MigrationProjectWindow> projects = com.quaneria.erp.migration.mcp.MigrationMcpTarget.getProjectWindows();
                    com.quaneria.erp.migration.ui.MigrationProjectWindow project = projects.get(projects.size() - 1);
                    project.openMappingEditor(project.getProject().Mappings.get(Integer.parseInt(args[++i])));
                    opened = true;
                    break;
                }
                case "--customize":
                    com.quaneria.workbench.customization.CustomizationWindows.openCustomization(args[++i]);
                    opened = true;
                    break;
                case "--event-dialog":
                    com.quaneria.workbench.customization.CustomizationWindows.openEventDialog(args[++i]);
                    opened = true;
                    break;
                case "--collection-script":
                    com.quaneria.workbench.customization.CustomizationWindows.openCollectionScript(args[++i]);
                    opened = true;
                    break;
                case "--menu-script":
                    com.quaneria.workbench.customization.CustomizationWindows.openMenuScript(args[++i]);
                    opened = true;
                    break;
                case "--report":
                    com.quaneria.reporting.viewer.i.open(args[++i]);
                    opened = true;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown option: " + args[i]);
            }
        }
        return opened;
    }

    /** Reports the end of the input stream, so the client stops when its MCP peer goes away. */
    private static final class WatchedInput extends java.io.FilterInputStream {
        private final Runnable onEnd;

        WatchedInput(InputStream in, Runnable onEnd) {
            super(in);
            this.onEnd = onEnd;
        }

        @Override
        public int read() throws java.io.IOException {
            int b = super.read();
            if (b < 0) {
                onEnd.run();
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws java.io.IOException {
            int n = super.read(buffer, offset, length);
            if (n < 0) {
                onEnd.run();
            }
            return n;
        }
    }
}
