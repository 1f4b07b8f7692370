/* Stand-in for the client's report design JSON warnings collector: what a conversion could not map, by path. */
package com.quaneria.designer.report.json;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class d {
    /** One warning: where it was met and what happened. */
    public static final class a {
        private final String path;
        private final String message;

        a(String path, String message) {
            this.path = path;
            this.message = message;
        }

        @Override
        public String toString() {
            return path.isEmpty() ? message : path + ": " + message;
        }
    }

    private final List<Object> warnings = new ArrayList<>();
    private final Deque<String> paths = new ArrayDeque<>();

    public d() {
    }

    /** True when any warning was added. */
    public boolean e() {
        return !warnings.isEmpty();
    }

    /** The warnings, elements of type {@link a}. */
    public List<Object> c() {
        return warnings;
    }

    /** Enters a path: the warnings added until {@link #a()} are reported under it. */
    public void a(String path) {
        paths.push(path);
    }

    /** Leaves the path entered last. */
    public void a() {
        paths.pop();
    }

    /** Adds a warning under the current path. */
    public void warn(String message) {
        warnings.add(new a(paths.isEmpty() ? "" : String.join(".", reversed()), message));
    }

    private List<String> reversed() {
        List<String> list = new ArrayList<>(paths);
        java.util.Collections.reverse(list);
        return list;
    }
}
