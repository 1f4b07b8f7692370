/* Stand-in for the client's report design JSON specification: the bundled authoring guide of format v1. */
package com.quaneria.designer.report.json;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class f {
    private f() {
    }

    /** The bundled specification text, or null when it is not bundled. */
    public static String a() {
        try (InputStream in = f.class.getResourceAsStream("report-json-v1.md")) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
