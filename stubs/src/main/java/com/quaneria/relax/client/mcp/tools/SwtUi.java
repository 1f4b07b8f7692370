/* Stand-in for the desktop client's MCP server bundle: runs a task on the SWT display thread and hands back its value. */
package com.quaneria.relax.client.mcp.tools;

import org.eclipse.swt.widgets.Display;

public final class SwtUi {
    @FunctionalInterface
    public interface Task<T> {
        T run() throws Exception;
    }

    private SwtUi() {
    }

    public static <T> T sync(Task<T> task) throws Exception {
        Display display = Display.getDefault();
        if (display.getThread() == Thread.currentThread()) {
            return task.run();
        }
        Object[] value = new Object[1];
        Exception[] failure = new Exception[1];
        display.syncExec(() -> {
            try {
                value[0] = task.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T result = (T) value[0];
        return result;
    }

    public static void sync(Runnable task) throws Exception {
        sync(() -> {
            task.run();
            return null;
        });
    }
}
