/*
 * Exercises the orlang_compile tool on a FinParty customisation window and its onSave event
 * dialog. Each test starts with valid text already placed in both, and tears them down afterwards.
 * The tests check which text is compiled: the dialog's text, a draft passed as "script", the whole
 * customisation, or a menu editor. They also check the reported mode and compiledText, and
 * diagnostics with phase, line and column. Errors are marked as style ranges in the editor widget.
 */
package com.quaneria.erp.migration.mcp.orlang;

import static com.quaneria.relax.client.mcp.McpTestSupport.ok;
import static com.quaneria.relax.client.mcp.McpTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eclipsesource.json.JsonObject;
import com.quaneria.workbench.customization.CustomizationWindows;
import com.quaneria.workbench.customization.j;
import com.quaneria.workbench.customization.k;

import org.eclipse.swt.custom.StyleRange;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Part 2 of the Orlang tools: orlang_compile on a customisation window for FinParty and its onSave event dialog. */
class OrlangCompileToolTest {

    /**
     * Recreated before every test and closed after it, so no script text leaks from one test into
     * the next.
     */
    private k window;
    private j dialog;

    @BeforeEach
    void open() throws Exception {
        ui(() -> {
            window = CustomizationWindows.openCustomization("FinParty");
            // The draft test later checks that this event-2 text is still in place, which shows
            // that compiling a draft never writes into the window.
            window.setEventScript(2, "if (\"code\".equals(ctx.getPropertyName())) ctx.getBean().setName(StringUtil.trim(ctx.getBean().getCode()));");
            dialog = CustomizationWindows.openEventDialog("FinParty:onSave");
            // Valid text, so the first compile in eventDialogTextCompilesAndIsMarked succeeds
            // before broken text is written over it.
            dialog.b().a("if (ctx.getBean().getCode() == null) ctx.addError(\"code\");");
            return null;
        });
    }

    @AfterEach
    void close() throws Exception {
        ui(() -> {
            // Closed in the reverse of the order they were opened in.
            dialog.close();
            window.close();
            return null;
        });
    }

    @Test
    void eventDialogTextCompilesAndIsMarked() throws Exception {
        // No script is given, so the open text is compiled; the dialog's text wins over the
        // window's onSave script, as compiledText "eventDialog" shows.
        JsonObject result = ok("orlang_compile", "{\"beanClass\":\"FinParty\",\"event\":\"onSave\"}");
        assertEquals("wpCustomization", result.getString("mode", null));
        assertEquals("eventDialog", result.getString("compiledText", null));
        assertTrue(result.getBoolean("success", false), result.toString());

        // the two problems at the start of line 2 give one marker there
        JsonObject written = ok("orlang_set_script", "{\"beanClass\":\"FinParty\",\"event\":\"onSave\",\"script\":\"int total = ;\\nctx.(\"}");
        // writtenTo "eventDialog" shows that the broken two-line script replaced the dialog's
        // text, not the window's onSave script.
        assertEquals("eventDialog", written.getString("writtenTo", null));
        JsonObject broken = ok("orlang_compile", "{\"beanClass\":\"FinParty\",\"event\":\"onSave\"}");
        assertFalse(broken.getBoolean("success", true));
        StyleRange[] markers = ui(() -> dialog.b().f().getStyleRanges());
        assertEquals(2, markers.length);
        assertEquals(14, markers[1].start);
    }

    @Test
    void draftWithAnErrorIsLocatedAndTheWindowIsUnchanged() throws Exception {
        JsonObject result = ok("orlang_compile", "{\"beanClass\":\"FinParty\",\"event\":\"onPropertyChange\",\"script\":\"int a = 1;\\nctx.getBean(.getCode();\"}");
        assertEquals("draft", result.getString("compiledText", null));
        assertFalse(result.getBoolean("success", true));
        JsonObject diagnostic = result.get("diagnostics").asArray().get(0).asObject();
        assertEquals("onPropertyChange", diagnostic.getString("phase", null));
        assertEquals("ERROR", diagnostic.getString("severity", null));
        assertEquals(2, diagnostic.getInt("line", 0));
        assertEquals(11, diagnostic.getInt("column", -1));
        // The draft left the seeded event-2 text untouched.
        assertTrue(ui(() -> window.d().a(2).getScriptCode()).startsWith("if (\"code\""));
    }

    @Test
    void wholeCustomizationMapsAJavaErrorBackToItsEvent() {
        // A broken onEditorInitialize script is written first; the valid onValidate draft still
        // fails because the whole customisation is compiled, and the Java error is traced back to
        // onEditorInitialize.
        ok("orlang_set_script", "{\"beanClass\":\"FinParty\",\"event\":\"onEditorInitialize\",\"script\":\"ctx.getBean().setNoSuchField(1);\"}");
        JsonObject result = ok("orlang_compile", "{\"beanClass\":\"FinParty\",\"event\":\"onValidate\",\"script\":\"return true;\"}");
        assertFalse(result.getBoolean("success", true));
        JsonObject diagnostic = result.get("diagnostics").asArray().get(0).asObject();
        assertEquals("onEditorInitialize", diagnostic.getString("phase", null));
        assertTrue(diagnostic.getString("generatedJava", "").contains("setNoSuchField"));
    }

    @Test
    void editorTextAndDraftCompileInTheEditorScope() throws Exception {
        // Opened inside the test and closed in finally, so a failing assertion does not leave the
        // menu editor open for later tests.
        com.quaneria.workbench.customization.n menu = ui(() -> CustomizationWindows.openMenuScript("filo"));
        try {
            String script = "ctx.module(\"filo\", \"Filo\").node(\"list\", \"List\").opensCollection(\"arac\");\nctx.nothing();";
            JsonObject written = ok("orlang_set_script", new JsonObject().add("menu", "filo").add("script", script).toString());
            assertEquals("editor", written.getString("writtenTo", null));
            JsonObject result = ok("orlang_compile", "{\"menu\":\"filo\"}");
            assertEquals("editor", result.getString("mode", null));
            assertFalse(result.getBoolean("success", true));
            JsonObject diagnostic = result.get("diagnostics").asArray().get(0).asObject();
            assertEquals(2, diagnostic.getInt("line", 0));
            assertEquals(1, ui(() -> menu.b().f().getStyleRanges()).length);

            // Adding a script switches the mode to "draft"; javaCompiled shows the draft also got
            // through the Java compile step.
            JsonObject draft = ok("orlang_compile", "{\"menu\":\"filo\",\"script\":\"ctx.in(\\\"finance\\\").node(\\\"p\\\", \\\"Parties\\\");\"}");
            assertEquals("draft", draft.getString("mode", null));
            assertTrue(draft.getBoolean("success", false), draft.toString());
            assertTrue(draft.getBoolean("javaCompiled", false));
        } finally {
            ui(() -> menu.close());
        }
    }
}
