/*
 * Exercises the query tools focus, list, context, get, set, compile and execute. A shared data set
 * is saved once: three parties, three invoices and two saved query cards. The QT-PARTIES card is
 * opened in an editor before each test and disposed after it. Editor-less calls fall back to that
 * editor as the default target, and compile and execute return diagnostics, schemas and rows as
 * JSON.
 */
package com.quaneria.erp.migration.mcp.query;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.erp.base.editor.DataProjectionQueryEditor;
import com.quaneria.erp.base.objects.DataProjectionQuery;
import com.quaneria.erp.deposit.objects.FinInvoice;
import com.quaneria.erp.deposit.objects.FinParty;
import com.quaneria.relax.client.ErpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;

import static com.quaneria.relax.client.mcp.McpTestSupport.display;
import static com.quaneria.relax.client.mcp.McpTestSupport.error;
import static com.quaneria.relax.client.mcp.McpTestSupport.ok;
import static com.quaneria.relax.client.mcp.McpTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The query tools on the ERP-server stand-in, with two saved cards, one of them open in an editor. */
class QueryToolsTest {
    /**
     * The text of the QT-PARTIES card, which is open in the editor and may be run through the
     * tools.
     */
    private static final String PARTIES = "select p.code, p.name from FinParty p where p.code like 'QT-%' order by p.code";
    /**
     * An inner join, so QT-P3, which has no invoices, gives no row: the result is QT-P1 with 20
     * and QT-P2 with 5.
     */
    private static final String TOTALS = "select p.code, sum(i.total) from FinInvoice i join i.party p "
            + "where p.code like 'QT-%' group by p.code order by p.code";

    private DataProjectionQueryEditor editor;

    @BeforeAll
    static void records() {
        // Runs once for the class with no cleanup, so every test sees the same parties, invoices
        // and cards.
        ErpServer.inTransaction(session -> {
            FinParty[] parties = new FinParty[3];
            for (int p = 0; p < 3; p++) {
                parties[p] = new FinParty();
                parties[p].setCode("QT-P" + (p + 1));
                parties[p].setName("Party " + (p + 1));
                session.persist(parties[p]);
            }
            String[] totals = { "12.50", "7.50", "5" };
            for (int i = 0; i < 3; i++) {
                FinInvoice invoice = new FinInvoice();
                invoice.setCode("QT-I" + (i + 1));
                // Invoices 0 and 1 go to QT-P1 (12.50 + 7.50 = 20) and invoice 2 goes to QT-P2
                // (5).
                invoice.setParty(parties[i == 2 ? 1 : 0]);
                invoice.setTotal(new BigDecimal(totals[i]));
                session.persist(invoice);
            }
            session.persist(card("QT-PARTIES", "Parties of the query test", PARTIES, true));
            session.persist(card("QT-TOTALS", "Invoice totals per party", TOTALS, false));
            return null;
        });
    }

    /**
     * Both hqlQuery and queryCode get the same text; forMcp decides whether query_execute may run
     * the card, as the executeRunsAdHocSavedAndEditorQueries test shows.
     */
    private static DataProjectionQuery card(String code, String description, String hql, boolean forMcp) {
        DataProjectionQuery card = new DataProjectionQuery();
        card.setCode(code);
        card.setDescription(description);
        card.setHqlQuery(hql);
        card.setQueryCode(hql);
        card.setForMcp(forMcp);
        return card;
    }

    @BeforeEach
    void openEditor() throws Exception {
        display();
        editor = ui(() -> DataProjectionQueryEditor.open(display(), "QT-PARTIES"));
    }

    @AfterEach
    void closeEditor() throws Exception {
        ui(() -> {
            // Guarded because the editorless test disposes the editor itself by calling
            // closeEditor, and this method then runs a second time.
            if (!editor.isDisposed()) {
                editor.getShell().dispose();
            }
            return null;
        });
    }

    private String editorId() {
        return QueryMcpSupport.idOf(editor);
    }

    @Test
    void focusListsTheOpenEditorAsDefault() {
        JsonObject result = ok("query_focus", "{}");
        // Exactly one editor is open, so it is listed and becomes the default.
        assertEquals(1, result.getInt("count", -1));
        assertEquals("QT-PARTIES", result.get("editors").asArray().get(0).asObject().getString("code", null));
        assertEquals(editorId(), result.getString("defaultEditorId", null));
    }

    @Test
    void listFiltersTheCards() {
        // The lowercase filter "qt-" matches codes "QT-…", so the filter ignores case; "INVOICE
        // TOTALS" below matches a description.
        JsonObject all = ok("query_list", "{\"filter\":\"qt-\",\"withHql\":true}");
        assertEquals(2, all.getInt("matched", -1));
        JsonObject totals = ok("query_list", "{\"filter\":\"INVOICE TOTALS\"}");
        assertEquals(1, totals.getInt("returned", -1));
        JsonObject card = totals.get("queries").asArray().get(0).asObject();
        assertEquals("QT-TOTALS", card.getString("code", null));
        assertEquals(0, card.get("runScopes").asArray().size());
        // withHql adds the query text; the test expects QT-TOTALS as the second entry.
        assertEquals(TOTALS, all.get("queries").asArray().get(1).asObject().getString("hql", null));
    }

    @Test
    void contextDescribesEntitiesEditorAndParameterScope() {
        JsonObject result = ok("query_context", "{\"entities\":[\"FinParty\"],\"entityFilter\":\"Fin\"}");
        // entityFilter "Fin" lists FinInvoice, while the details cover only the named FinParty,
        // including its invoices collection and creditLimit.
        assertTrue(result.get("entities").toString().contains("FinInvoice"), result.toString());
        String party = result.get("entityDetails").asObject().get("FinParty").toString();
        assertTrue(party.contains("\"invoices\"") && party.contains("\"creditLimit\""), party);
        assertEquals(PARTIES, result.get("editor").asObject().getString("hql", null));
        assertTrue(result.get("parameterScript").asObject().get("scope").toString().contains("setParameter"));
        assertTrue(result.get("reference").asObject().getString("hqlExtensions", "").contains("HQL"));
    }

    @Test
    void getReturnsTheEditorText() throws Exception {
        // An unsaved edit, typed into the editor.
        ui(() -> {
            // An unsaved change in the parameter script widget; query_get must return the widget's
            // text, not the saved card.
            editor.getParameterScriptText().setText("setLimit(1);");
            return null;
        });
        // The id is upper-cased to show that the editor id lookup ignores case.
        JsonObject result = ok("query_get", "{\"editorId\":\"" + editorId().toUpperCase() + "\"}");
        assertEquals(PARTIES, result.getString("hql", null));
        assertEquals("setLimit(1);", result.getString("parameterScript", null));
    }

    @Test
    void setWritesHqlAndRefusesABadScript() throws Exception {
        String hql = "select p.name from FinParty p";
        // No editor id is given, so the default editor is written, marked modified, and gets "*"
        // in its title.
        JsonObject written = ok("query_set", "{\"hql\":\"" + hql + "\"}");
        assertTrue(written.getBoolean("written", false));
        assertEquals(hql, ui(() -> editor.getDataProjectionQuery().getHqlQuery()));
        assertTrue(ui(() -> editor.isModified() && editor.getShell().getText().startsWith("*")));

        // The parameter script is broken, so neither part is written: the HQL stays the one from
        // the first call.
        JsonObject refused = ok("query_set", "{\"hql\":\"from FinInvoice\",\"parameterScript\":\"setLimit(;\"}");
        assertFalse(refused.getBoolean("written", true));
        assertFalse(refused.get("diagnostics").asArray().isEmpty());
        assertEquals(hql, ui(() -> editor.getDataProjectionQuery().getHqlQuery()));
    }

    @Test
    void compileGivesTheSchemaOrAParseErrorWithPosition() {
        // The schema gives the root entity, the alias for code, BigDecimal for creditLimit, and
        // :name typed as String from p.name.
        JsonObject good = ok("query_compile", "{\"hql\":\"select p.code as code, p.creditLimit from FinParty p where p.name = :name\"}");
        assertTrue(good.getBoolean("success", false), good.toString());
        JsonObject schema = good.get("schema").asObject();
        assertEquals(FinParty.class.getName(), schema.getString("rootClass", null));
        assertEquals("code", schema.get("columns").asArray().get(0).asObject().getString("alias", null));
        assertEquals("java.math.BigDecimal", schema.get("columns").asArray().get(1).asObject().getString("type", null));
        assertEquals("{\"name\":\"name\",\"type\":\"java.lang.String\"}", schema.get("parameters").asArray().get(0).toString());

        JsonObject bad = ok("query_compile", "{\"hql\":\"select p.code\\nfrom FinParty p wher p.code = 1\"}");
        assertFalse(bad.getBoolean("success", true));
        JsonObject diagnostic = bad.get("diagnostics").asArray().get(0).asObject();
        assertEquals(2, diagnostic.getInt("line", -1));
        assertEquals(17, diagnostic.getInt("column", -1));
        assertEquals("wher", diagnostic.getString("near", null));

        // The text parses, but the unknown entity is rejected in the "server" phase.
        JsonObject unknown = ok("query_compile", "{\"hql\":\"select x.code from NoSuchEntity x\"}");
        assertEquals("server", unknown.get("diagnostics").asArray().get(0).asObject().getString("phase", null));
    }

    @Test
    void executeRunsAdHocSavedAndEditorQueries() throws Exception {
        // Three parties match "QT-%" but the limit is 2, so only QT-P1 and QT-P2 come back and
        // truncated is true; row keys are the select expressions.
        JsonObject adHoc = ok("query_execute", "{\"hql\":\"select p.code, p.name from FinParty p where p.code like :prefix order by p.code\","
                + "\"params\":{\"prefix\":\"QT-%\"},\"limit\":2}");
        assertTrue(adHoc.getBoolean("truncated", false), adHoc.toString());
        assertEquals("[{\"p.code\":\"QT-P1\",\"p.name\":\"Party 1\"},{\"p.code\":\"QT-P2\",\"p.name\":\"Party 2\"}]",
                adHoc.get("rows").toString());

        JsonObject saved = ok("query_execute", "{\"code\":\"QT-PARTIES\"}");
        assertEquals(3, saved.getInt("rowCount", -1));
        assertFalse(saved.getBoolean("truncated", true));
        // A card with forMcp false is not an error: it returns zero rows and a note.
        JsonObject notForMcp = ok("query_execute", "{\"code\":\"QT-TOTALS\"}");
        assertEquals(0, notForMcp.getInt("rowCount", -1));
        assertTrue(notForMcp.getString("note", "").contains("not allowed"));

        // The literal pattern becomes :prefix, and the parameter script supplies it when the
        // editor's query runs.
        JsonObject set = ok("query_set", "{\"hql\":\"" + TOTALS.replace("'QT-%'", ":prefix") + "\","
                + "\"parameterScript\":\"setParameter(\\\"prefix\\\", \\\"QT-%\\\");\"}");
        assertTrue(set.getBoolean("parameterScriptChanged", false), set.toString());
        // Neither code nor hql is given, so the editor's query runs; the unaliased sum becomes key
        // "col1", and the totals 20 and 5 match the seeded invoices.
        JsonObject fromEditor = ok("query_execute", "{\"showInEditor\":true}");
        assertEquals("editor", fromEditor.getString("source", null));
        assertEquals("[{\"p.code\":\"QT-P1\",\"col1\":\"20\"},{\"p.code\":\"QT-P2\",\"col1\":\"5\"}]", fromEditor.get("rows").toString());
        assertTrue(fromEditor.getBoolean("shownInEditor", false));
        assertEquals(2, (int) ui(() -> editor.getPreviewTable().getItemCount()));
    }

    @Test
    void editorlessCompileFractionalReferenceAndImpossibleDateAreErrors() throws Exception {
        // The editor is closed first, so compile has no query to fall back on; a fractional
        // reference and an impossible date (month 13) are refused, and the error names parameter
        // 'd'.
        closeEditor();
        assertTrue(error("query_compile", "{}").contains("No query"));
        assertTrue(error("query_execute", "{\"reference\":12.5}").contains("whole number"));
        String date = error("query_execute", "{\"hql\":\"select i.code from FinInvoice i where i.date < :d\",\"params\":{\"d\":\"2025-13-45\"}}");
        assertTrue(date.contains("'d'"), date);
    }
}
