/*
 * Exercises the migration tools against a project window opened on a four-row H2 source table,
 * using the JSON replies that ok returns and the messages that error returns. Each test gets a
 * freshly opened project window from one JSON project description. The class-wide source
 * connection creates the table that the project's own connection then reads. Several tests open a
 * mapping dialog to check that reads and writes go to the dialog's editors while it is open, and
 * to the project model otherwise.
 */
package com.quaneria.erp.migration.mcp;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.deposit.objects.FinInvoice;
import com.quaneria.erp.deposit.objects.FinParty;
import com.quaneria.erp.migration.model.MigrationMapping;
import com.quaneria.erp.migration.model.MigrationProject;
import com.quaneria.erp.migration.ui.MigrationMappingDialog;
import com.quaneria.erp.migration.ui.MigrationProjectWindow;
import com.quaneria.relax.client.MigrationProjectFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static com.quaneria.relax.client.mcp.McpTestSupport.error;
import static com.quaneria.relax.client.mcp.McpTestSupport.ok;
import static com.quaneria.relax.client.mcp.McpTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The migration tools on a project whose source is an H2 database, with two mappings and one validation. */
class MigrationToolsTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive between connections, so the
     * project's connection with this same URL sees the table created in sourceDatabase.
     */
    private static final String SOURCE_URL = "jdbc:h2:mem:migration-source;DB_CLOSE_DELAY=-1";
    private static final String PARTY_WP = "com.quaneria.erp.deposit.wp.WPFinParty";
    /**
     * The $FNX$ and $PNX$ placeholders expand from the project's firm and period numbers; with
     * firm 1 and period 1 the project info reports FNX as 001 and PNX as 01, so this reads
     * LG_001_01_CLCARD, and :FN restricts it to firm 1.
     */
    private static final String PARTY_SQL = "SELECT CODE AS \"code\", NAME AS \"name\", NOTE AS \"note\" "
            + "FROM LG_$FNX$_$PNX$_CLCARD WHERE FIRM = :FN ORDER BY CODE";

    /**
     * Held for the whole class so the source tables outlive each per-test window.
     */
    private static Connection source;
    private MigrationProjectWindow window;

    @BeforeAll
    static void sourceDatabase() throws Exception {
        source = DriverManager.getConnection(SOURCE_URL, "sa", "secret");
        try (Statement statement = source.createStatement()) {
            statement.execute("CREATE TABLE LG_001_01_CLCARD (CODE VARCHAR(20), NAME VARCHAR(50), NOTE VARCHAR(900), FIRM INT)");
            // Three rows belong to firm 1 and one to firm 2, so the mapping SQL returns 3 rows. C2
            // carries a 600-character note for the preview's truncation check, and C1 carries a
            // NULL note for its omission check.
            statement.execute("INSERT INTO LG_001_01_CLCARD VALUES ('C1', 'First', NULL, 1), ('C2', 'Second', REPEAT('x', 600), 1), "
                    + "('C3', 'Third', 'n', 1), ('X9', 'Other firm', NULL, 2)");
        }
    }

    @BeforeEach
    void openProject() throws Exception {
        // The first mapping has parse, resolve and build scripts; the second has only SQL and
        // procState 2. The one validation is keyed to the same screen as the first mapping.
        JsonObject file = new JsonObject().add("name", "Party import").add("sourceDbName", "LOGO").add("firmNr", 1)
                .add("connection", new JsonObject().add("driverName", "H2").add("driverClass", "org.h2.Driver")
                        .add("database", SOURCE_URL).add("userName", "sa").add("password", "secret"))
                .add("period", new JsonObject().add("firmNr", 1).add("periodNr", 1))
                .add("variables", new JsonArray().add(new JsonObject().add("varName", "Branch").add("varKey", "BR").add("source", "01")))
                .add("mappings", new JsonArray()
                        .add(new JsonObject().add("wpName", PARTY_WP)
                                .add("dataReadSql", PARTY_SQL)
                                .add("parseScript", "return createKey(\"party\", row.byName(\"code\").asObject());")
                                .add("resolveScript", "addFilterResolver(\"code = '\" + key.Ref + \"'\");")
                                .add("buildScript", FinParty.class.getName() + " bean = new " + FinParty.class.getName()
                                        + "();\nprocessor.addBean(bean);"))
                        .add(new JsonObject().add("wpName", "com.quaneria.erp.deposit.wp.WPFinInvoice")
                                .add("clazzName", FinInvoice.class.getName()).add("procState", 2).add("dataReadSql", "SELECT 1")))
                .add("validations", new JsonArray().add(new JsonObject().add("wpName", PARTY_WP)
                        .add("dataReadSql", "SELECT COUNT(*) FROM LG_$FNX$_$PNX$_CLCARD").add("orkestraHql", "select count(*) from FinParty")
                        .add("script", "return true;").add("options", new JsonObject().add("threadCount", 4).add("onError", 1))));
        MigrationProject project = MigrationProjectFile.read(Json.parse(file.toString()).asObject());
        // The window field is reassigned by one test, so closeProject always closes whichever
        // window is current.
        window = ui(() -> {
            MigrationProjectWindow opened = new MigrationProjectWindow(null, project);
            opened.open();
            return opened;
        });
    }

    @AfterEach
    void closeProject() throws Exception {
        ui(() -> window.close());
    }

    private MigrationMapping mapping(int index) {
        return window.getProject().Mappings.get(index);
    }

    private MigrationMappingDialog openDialog(int index) throws Exception {
        return ui(() -> window.openMappingEditor(mapping(index)));
    }

    @Test
    void focusDescribesTheProjectWindowAndTheOpenDialog() throws Exception {
        JsonObject focus = ok("migration_focus", "{}");
        assertTrue(focus.getBoolean("projectWindowOpen", false));
        assertEquals("Party import", focus.get("project").asObject().getString("name", null));
        // With no dialog open, writes are reported as going to the project model; opening the
        // dialog switches this to the dialog.
        assertEquals("project-model", focus.getString("writesRouteTo", null));

        openDialog(0);
        focus = ok("migration_focus", "{}");
        assertEquals(PARTY_WP, focus.get("mapping").asObject().getString("wpName", null));
        assertEquals("mapping-editor-dialog", focus.getString("writesRouteTo", null));
    }

    @Test
    void projectInfoShowsConnectionWithoutPasswordPeriodVariablesAndStates() throws Exception {
        JsonObject info = ok("migration_project_info", "{}");
        JsonObject connection = info.get("connection").asObject();
        assertEquals(SOURCE_URL, connection.getString("database", null));
        assertNull(connection.get("password"));
        // The password appears nowhere in the serialized reply, not just under the password key.
        assertFalse(info.toString().contains("secret"));
        JsonObject variables = info.get("period").asObject().get("sqlVariables").asObject();
        assertEquals("001", variables.getString("FNX", null));
        assertEquals("01", variables.getString("PNX", null));
        assertEquals("BR", info.get("variables").asArray().get(0).asObject().getString("varKey", null));
        JsonArray mappings = info.get("mappings").asArray();
        assertEquals(2, mappings.size());
        assertEquals(2, mappings.get(1).asObject().getInt("procState", -1));
        assertTrue(mappings.get(0).asObject().get("scripts").asObject().get("build").asObject().getBoolean("hasSource", false));
        assertEquals(1, info.get("validations").asArray().size());

        // Replaces the window with one holding no project; because the field now points at it,
        // closeProject closes this window instead of the one already closed.
        ui(() -> window.close());
        window = ui(() -> {
            MigrationProjectWindow empty = new MigrationProjectWindow(null, null);
            empty.open();
            return empty;
        });
        assertEquals(MigrationProjectWindow.NO_PROJECT_MESSAGE, error("migration_project_info", "{}"));
    }

    @Test
    void getMappingReadsTheModelOrTheOpenDialogAndRefusesUnknownOrAmbiguousNames() throws Exception {
        // Lower-case short screen name still matches the full class name in PARTY_WP, so lookup is
        // case-insensitive.
        JsonObject stored = ok("migration_get_mapping", "{\"wpName\":\"wpfinparty\"}");
        assertEquals("project-model", stored.getString("readSource", null));
        assertEquals(PARTY_SQL, stored.getString("dataReadSql", null));
        assertTrue(stored.get("parse").asObject().getString("code", "").contains("createKey"));

        assertTrue(error("migration_get_mapping", "{\"wpName\":\"WPNothing\"}").startsWith("No mapping found"));

        // Once a dialog is open, an index-0 read comes from the dialog, and the resolve script is
        // expected to show the dialog's text and to be flagged as different from the stored one.
        MigrationMappingDialog dialog = openDialog(0);
        ui(() -> {
            dialog.getScriptEditor(1).a("addFilterResolver(\"live\");");
            return null;
        });
        JsonObject live = ok("migration_get_mapping", "{\"index\":0}");
        assertEquals("mapping-editor-dialog", live.getString("readSource", null));
        JsonObject resolve = live.get("resolve").asObject();
        assertEquals("addFilterResolver(\"live\");", resolve.getString("code", null));
        assertTrue(resolve.getBoolean("differsFromStored", false));

        // Adding the same mapping a second time makes two mappings for one screen name, so a
        // lookup by that name is refused as ambiguous.
        ui(() -> window.getProject().Mappings.add(mapping(0)));
        assertTrue(error("migration_get_mapping", "{\"wpName\":\"" + PARTY_WP + "\"}").contains("has 2 mappings"));
    }

    @Test
    void getValidationReturnsTheValidation() {
        JsonObject validation = ok("migration_get_validation", "{\"wpName\":\"WPFinParty\"}");
        assertEquals("select count(*) from FinParty", validation.getString("orkestraHql", null));
        assertEquals("return true;", validation.get("validateScript").asObject().getString("code", null));
        assertEquals(4, validation.get("options").asObject().getInt("threadCount", 0));
        // The validation's description sets no procState, and the tool reports the state as a text
        // label rather than a number.
        assertEquals("to be transferred", validation.getString("procState", null));
    }

    @Test
    void setMappingWritesTheModelOrTheOpenDialogsEditors() throws Exception {
        // Pre-sets compiled bytes so the test can show that writing a build script drops them.
        mapping(1).getBuildScript().ClassBytes = new byte[] { 1 };
        JsonObject model = ok("migration_set_mapping", "{\"index\":1,\"dataReadSql\":\"SELECT 2\",\"buildScript\":\"int x = 1;\"}");
        // The changed list names the written fields in the order given in the request.
        assertEquals("[\"dataReadSql\",\"buildScript\"]", model.get("changed").toString());
        assertEquals("SELECT 2", mapping(1).getDataReadSql());
        assertEquals("int x = 1;", mapping(1).getBuildScript().ScriptCode);
        assertNull(mapping(1).getBuildScript().ClassBytes);

        MigrationMappingDialog dialog = openDialog(0);
        // With the dialog open on mapping 0, the write lands in the parse editor only, and the
        // stored model script keeps its createKey text.
        JsonObject live = ok("migration_set_mapping", "{\"index\":0,\"parseScript\":\"return null;\"}");
        assertTrue(live.getBoolean("mappingEditorOpen", false));
        assertEquals("return null;", ui(() -> dialog.getScriptEditor(0).getScript()));
        assertTrue(mapping(0).getParseScript().ScriptCode.contains("createKey"));
    }

    @Test
    void previewSqlRunsTheMappingSqlWithLimitAndRefusesAnonymousBinds() throws Exception {
        // With no limit, all 3 firm-1 rows come back and truncated stays false. Row 1's NULL note
        // is left out, and row 2's 600-character note is shortened with a truncation suffix.
        JsonObject all = ok("migration_preview_sql", "{\"index\":0}");
        assertEquals(3, all.getInt("rowCount", 0));
        assertFalse(all.getBoolean("truncated", true));
        assertEquals("code", all.get("columns").asArray().get(0).asObject().getString("alias", null));
        JsonObject first = all.get("rows").asArray().get(0).asObject();
        assertEquals("C1", first.getString("code", null));
        assertNull(first.get("note"));
        assertTrue(all.get("rows").asArray().get(1).asObject().getString("note", "").endsWith("\u2026(truncated)"));

        // A limit of 2 below the 3 available rows sets truncated to true.
        JsonObject limited = ok("migration_preview_sql", "{\"index\":0,\"limit\":2}");
        assertEquals(2, limited.getInt("rowCount", 0));
        assertTrue(limited.getBoolean("truncated", false));

        MigrationMappingDialog dialog = openDialog(0);
        ui(() -> {
            // The dialog's SQL has no firm filter and picks only the firm-2 row, so a row count of
            // 1 proves the preview uses the dialog text for index 0.
            dialog.setFieldText(MigrationProjectWindow.FIELD_DATA_READ_SQL, "SELECT NAME FROM LG_001_01_CLCARD WHERE CODE = 'X9'");
            return null;
        });
        assertEquals(1, ok("migration_preview_sql", "{\"index\":0}").getInt("rowCount", 0));
        // The copy at index 2 carries the stored SQL, so it still returns 3 rows; the dialog edit
        // did not reach the model.
        MigrationMapping twin = new MigrationMapping();
        twin.copyFrom(mapping(0));
        ui(() -> window.getProject().Mappings.add(twin));
        assertEquals(3, ok("migration_preview_sql", "{\"index\":2}").getInt("rowCount", 0));

        // A positional ? bind is refused before running, while a query on a missing table fails in
        // the source database and is reported with a prefix.
        assertTrue(error("migration_preview_sql", "{\"sql\":\"SELECT * FROM LG_001_01_CLCARD WHERE FIRM = ?\"}").contains("Anonymous"));
        assertTrue(error("migration_preview_sql", "{\"sql\":\"SELECT * FROM NO_SUCH_TABLE\"}").startsWith("Source query failed: "));
    }

    @Test
    void compileScriptsStoresBytesHeadlesslyAndInTheDialogAndReportsScriptErrors() throws Exception {
        // Without a dialog, compiling stores the build bytes on the model mapping.
        JsonObject headless = ok("migration_compile_scripts", "{\"index\":0}");
        assertTrue(headless.getBoolean("success", false), headless.toString());
        assertTrue(headless.getBoolean("bytecodeProduced", false));
        byte[] stored = mapping(0).getBuildScript().ClassBytes;
        assertNotNull(stored);

        MigrationMappingDialog dialog = openDialog(0);
        JsonObject editor = ok("migration_compile_scripts", "{\"index\":0}");
        assertTrue(editor.getBoolean("success", false), editor.toString());
        assertTrue(editor.getBoolean("bytecodeProduced", false));
        assertNotNull(dialog.getWorkingCopy().getBuildScript().ClassBytes);
        // With the dialog open, the new bytes go to the dialog's working copy, and the model keeps
        // the very array compiled headlessly.
        assertSame(stored, mapping(0).getBuildScript().ClassBytes);
        ui(() -> {
            dialog.getScriptEditor(2).a("");
            return null;
        });
        assertTrue(ok("migration_compile_scripts", "{\"index\":0}").getBoolean("success", false));
        ui(() -> {
            dialog.getScriptEditor(0).a("int a = 1;\nreturn createKey(\"party\", undefinedName);");
            return null;
        });
        JsonObject failedInDialog = ok("migration_compile_scripts", "{\"index\":0}");
        assertFalse(failedInDialog.getBoolean("success", true));
        assertFalse(failedInDialog.getBoolean("bytecodeProduced", true));
        JsonObject diagnostic = failedInDialog.get("diagnostics").asArray().get(0).asObject();
        assertEquals("parse", diagnostic.getString("phase", null));
        assertEquals(2, diagnostic.getInt("line", 0));
        assertEquals(26, diagnostic.getInt("column", 0));
        // Closing the dialog makes the next compile read the model, where the script is edited
        // directly with a missing comma.
        ui(() -> dialog.close());

        mapping(0).getParseScript().ScriptCode = "int a = 1;\nreturn createKey(\"party\" row);";
        JsonObject failed = ok("migration_compile_scripts", "{\"index\":0}");
        assertFalse(failed.getBoolean("success", true));
        diagnostic = failed.get("diagnostics").asArray().get(0).asObject();
        assertEquals("parse", diagnostic.getString("phase", null));
        assertEquals(2, diagnostic.getInt("line", 0));
        assertNotNull(diagnostic.get("column"));
    }
}
