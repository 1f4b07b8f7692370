/*
 * Exercises the Orlang tools focus, get/set script, describe type, context and compile. Before
 * each test, a FinParty customisation window is opened with text in event slot 8, and a collection
 * script dialog is opened for "arac" with one line of text. Both are closed afterwards. The tests
 * check how targets are resolved: by bean class and event name or number, by collection, or by
 * editor id. They also check the error messages for a class that has no open window and for an
 * unregistered class.
 */
package com.quaneria.erp.migration.mcp.orlang;

import static com.quaneria.relax.client.mcp.McpTestSupport.error;
import static com.quaneria.relax.client.mcp.McpTestSupport.ok;
import static com.quaneria.relax.client.mcp.McpTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.workbench.customization.CustomizationWindows;
import com.quaneria.workbench.customization.k;
import com.quaneria.workbench.customization.l;

import java.util.Locale;

import org.eclipse.jface.window.Window;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Part 1 of the Orlang tools: a customisation window for FinParty and a collection script dialog are open. */
class OrlangToolsTest {

    private k window;
    private l collection;

    @BeforeEach
    void open() throws Exception {
        ui(() -> {
            window = CustomizationWindows.openCustomization("FinParty");
            // Slot 8 is onSave: focus lists only "onSave" for this window, context for onSave
            // returns this text, and clearing onSave empties slot 8.
            window.setEventScript(8, "ctx.addError(\"no\");");
            collection = CustomizationWindows.openCollectionScript("arac");
            collection.b().a("ctx.toString();");
            return null;
        });
    }

    @AfterEach
    void close() throws Exception {
        ui(() -> {
            // Both windows are closed in one loop over a Window array.
            for (Window open : new Window[] { window, collection })
                open.close();
            return null;
        });
    }

    @Test
    void focusListsEditorsWindowsAndDefault() {
        JsonObject focus = ok("orlang_focus", "{}");
        JsonObject editor = focus.get("editors").asArray().get(0).asObject();
        assertEquals("collectionScript", editor.getString("kind", null));
        JsonObject customization = focus.get("wpCustomizations").asArray().get(0).asObject();
        // The short name in the window resolves to the fully qualified entity class.
        assertEquals("com.quaneria.erp.deposit.objects.FinParty", customization.getString("beanClass", null));
        assertEquals("[\"onSave\"]", customization.get("events").toString());
        // the single open editor is the default target
        assertTrue(focus.getBoolean("defaultResolvable", false));
        assertEquals("collectionScript", focus.get("default").asObject().getString("kind", null));
    }

    @Test
    void setScriptWritesTheWindowAndGetScriptReadsItBack() throws Exception {
        JsonObject written = ok("orlang_set_script", "{\"beanClass\":\"FinParty\",\"event\":\"onPropertyChange\",\"script\":\"int x = 1;\"}");
        assertEquals("customizationWindow", written.getString("writtenTo", null));
        // A leading "*" in the shell title marks the unsaved write.
        assertTrue(ui(() -> window.getShell().getText()).startsWith("*"));
        // The event may be given as its number; "2" reads back what was written to
        // onPropertyChange.
        assertEquals("int x = 1;", ok("orlang_get_script", "{\"beanClass\":\"FinParty\",\"event\":\"2\"}").getString("script", null));

        // An empty script reports cleared and leaves slot 8 empty.
        assertTrue(ok("orlang_set_script", "{\"beanClass\":\"FinParty\",\"event\":\"onSave\",\"script\":\"\"}").getBoolean("cleared", false));
        assertEquals("", window.d().a(8).getScriptCode());

        // no window or dialog holds FinInvoice
        assertTrue(error("orlang_set_script", "{\"beanClass\":\"FinInvoice\",\"event\":\"onSave\",\"script\":\"x\"}")
                .startsWith("Neither a WP customization window nor an event dialog is open"));
        assertTrue(error("orlang_get_script", "{\"beanClass\":\"Nothing\",\"event\":\"onSave\"}")
                .startsWith("No registered entity class is named 'Nothing'"));
    }

    @Test
    void describeTypeByTypeAndByPath() {
        JsonObject byType = ok("orlang_describe_type", "{\"type\":\"com.quaneria.erp.deposit.objects.FinParty\"}");
        assertTrue(byType.get("properties").toString().contains("\"name\":\"creditLimit\""));
        // A path such as ctx.bean, together with bean class and event, resolves to the bean's
        // simple type name.
        JsonObject byPath = ok("orlang_describe_type", "{\"path\":\"ctx.bean\",\"beanClass\":\"FinParty\",\"event\":\"onSave\"}");
        assertEquals("FinParty", byPath.getString("type", null));
        assertEquals("Unknown type 'com.example.Missing'.", error("orlang_describe_type", "{\"type\":\"com.example.Missing\"}"));
    }

    @Test
    void contextOfAnEventHasScopeBeanEventsScriptAndReferences() {
        JsonObject context = ok("orlang_context", "{\"beanClass\":\"FinParty\",\"event\":\"onSave\"}");
        JsonObject scope = context.get("scope").asObject();
        assertEquals("onSave", scope.get("surroundingFunction").asObject().getString("name", null));
        assertTrue(scope.get("variables").toString().contains("\"name\":\"StringUtil\""));
        assertTrue(scope.get("libraries").toString().contains("\"name\":\"Query\""));
        assertTrue(context.get("bean").toString().contains("\"name\":\"code\""));
        // Six events are expected for FinParty, while focus lists only the one that has text.
        assertEquals(6, context.get("events").asArray().size());
        // the current text of the event comes from the open window
        assertEquals("ctx.addError(\"no\");", context.getString("script", null));
        JsonObject reference = context.get("reference").asObject();
        assertTrue(reference.get("orlang") != null && reference.get("customization") != null);
    }

    @Test
    void contextSectionsAreMatchedWithoutTheDefaultLocale() {
        Locale previous = Locale.getDefault();
        // In the Turkish locale, the case mapping of 'i' and 'I' differs from English, so section
        // names such as "SCRIPT" must be matched without default-locale case conversion; finally
        // restores the locale for the other tests.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            JsonObject context = ok("orlang_context", "{\"collection\":\"arac\",\"include\":[\"SCRIPT\"]}");
            assertEquals("ctx.toString();", context.getString("script", null));
            // With include limited to SCRIPT, the scope section is left out entirely.
            assertEquals(null, context.get("scope"));
        } finally {
            Locale.setDefault(previous);
        }
    }

    @Test
    void recordTypeScriptCompilesThroughTheSchemaChain() {
        // A draft for the "arac" collection that chains collection, field, caption and required
        // must compile.
        JsonObject result = ok("orlang_compile", "{\"collection\":\"arac\",\"script\":"
                + "\"ctx.collection(\\\"arac\\\").field(\\\"plaka\\\").caption(\\\"Plaka\\\", \\\"Plate\\\").required();\"}");
        assertTrue(result.getBoolean("success", false), result.toString());
    }

    @Test
    void aDialogWithoutEntryIsDescribedWithoutFailing() throws Exception {
        l empty = ui(() -> {
            // Built with null arguments, so the dialog has no collection entry; get_script must
            // still describe it.
            l dialog = new l(null, null);
            dialog.open();
            return dialog;
        });
        try {
            String id = ui(() -> OrlangMcpSupport.idOf(empty.b()));
            JsonObject script = ok("orlang_get_script", "{\"editorId\":\"" + id + "\"}");
            assertEquals("collectionScript", script.getString("kind", null));
            // The collection key is omitted, not set to null.
            assertFalse(script.names().contains("collection"));
        } finally {
            ui(() -> empty.close());
        }
    }
}
