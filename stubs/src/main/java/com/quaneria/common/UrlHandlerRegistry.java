/* Stand-in for the client's hyperlink handler registry: what a report hyperlink reference leads to. */
package com.quaneria.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class UrlHandlerRegistry {
    /** The registered handlers; each gives the target of a reference it recognises, else null. */
    private static final List<Function<String, String>> HANDLERS = new CopyOnWriteArrayList<>();

    private UrlHandlerRegistry() {
    }

    /** Registers a handler. */
    public static void a(Function<String, String> handler) {
        HANDLERS.add(handler);
    }

    /** What the client resolves {@code reference} to, or null when no handler recognises it. */
    public static String b(String reference) {
        for (Function<String, String> handler : HANDLERS) {
            String target = handler.apply(reference);
            if (target != null)
                return target;
        }
        return null;
    }
}
