/*
 * Exercises the report tools context, publish, get, page and preview on the FinParty screen. Four
 * parties with growing credit limits are saved once. A JSON report document built by document() is
 * published, exported, previewed as text, Markdown or JSON, or shown in a viewer window. In the
 * viewer, the Publish button saves the report and the preview status then changes. Error tests
 * check that bad documents and bad preview arguments are refused, and that nothing is saved.
 */
package com.quaneria.erp.migration.mcp.report;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.erp.base.objects.DataProjectionQuery;
import com.quaneria.erp.deposit.objects.FinInvoice;
import com.quaneria.erp.deposit.objects.FinInvoiceLine;
import com.quaneria.erp.deposit.objects.FinParty;
import com.quaneria.relax.client.ErpServer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;

import static com.quaneria.relax.client.mcp.McpTestSupport.display;
import static com.quaneria.relax.client.mcp.McpTestSupport.error;
import static com.quaneria.relax.client.mcp.McpTestSupport.ok;
import static com.quaneria.relax.client.mcp.McpTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The report tools on the ERP-server stand-in, with four parties for the party screen's reports. */
class ReportToolsTest {
    /**
     * Used as the wpName of every document; the context test finds it with the lowercase filter
     * "finparty".
     */
    private static final String PARTY_SCREEN = "com.quaneria.erp.deposit.wp.WPFinParty";

    @BeforeAll
    static void records() {
        String[] names = {"Alpha", "Beta", "Gamma", "Delta"};
        ErpServer.inTransaction(session -> {
            for (int p = 0; p < names.length; p++) {
                FinParty party = new FinParty();
                party.setCode("RT-P" + (p + 1));
                party.setName(names[p]);
                // Credit limits 100, 200, 300 and 400 for Alpha to Delta.
                party.setCreditLimit(new BigDecimal(100 * (p + 1)));
                session.persist(party);
            }
            return null;
        });
    }

    /** A party list: a heading parameter in the title, code and name per party, the credit limit total. */
    private static String document(String code, String description, String nameExpression) {
        // Code at x 0 and the name at x 110; the page test expects the name at 130 once the left
        // margin is added.
        JsonObject field = new JsonObject().add("type", "field").add("x", 0).add("width", 100).add("expression", "$F{code}");
        JsonObject name = new JsonObject().add("type", "field").add("x", 110).add("width", 200).add("expression", nameExpression);
        // The heading default is itself a quoted string expression; limits sums creditLimit for
        // the summary line "Total …".
        JsonObject design = new JsonObject()
                .add("parameters", new JsonArray().add(new JsonObject().add("name", "heading").add("default", "\"Parties\"")))
                .add("variables", new JsonArray().add(new JsonObject().add("name", "limits").add("type", "BigDecimal")
                        .add("calculation", "Sum").add("expression", "$F{creditLimit}")))
                .add("bands", new JsonObject()
                        .add("title", new JsonObject().add("height", 30).add("elements", new JsonArray()
                                .add(new JsonObject().add("type", "field").add("width", 300).add("expression", "$P{heading}"))))
                        .add("detail", new JsonObject().add("height", 20).add("elements", new JsonArray().add(field).add(name)))
                        .add("summary", new JsonObject().add("height", 20).add("elements", new JsonArray()
                                .add(new JsonObject().add("type", "field").add("width", 200).add("expression", "\"Total \" + $V{limits}")))));
        // No designGuid is set, so publishing this document again is matched by screen and code.
        return new JsonObject().add("formatVersion", 1)
                .add("report", new JsonObject().add("code", code).add("description", description).add("wpName", PARTY_SCREEN))
                .add("design", design).toString();
    }

    private static JsonObject publish(String code, String description) {
        // Every published document prints the plain name field.
        return ok("report_publish", new JsonObject().add("reportJson", document(code, description, "$F{name}")).toString());
    }

    @Test
    void contextGivesTheSpecificationAndTheScreens() {
        JsonObject context = ok("report_context", "{\"wpFilter\": \"finparty\"}");
        assertTrue(context.getString("guide", "").contains("format v1"), context.toString());
        JsonArray screens = context.get("screens").asArray();
        assertEquals(1, screens.size(), screens.toString());
        assertEquals(PARTY_SCREEN, screens.get(0).asObject().getString("wpName", null));
        assertEquals("FinParty", screens.get(0).asObject().getString("entity", null));
    }

    @Test
    void publishCreatesAndThenUpdatesInPlaceKeepingTheDesignGuid() {
        // A new code gives updatedExisting false and a compiled report.
        JsonObject created = publish("RT-PUB", "First");
        assertFalse(created.getBoolean("updatedExisting", true));
        assertTrue(created.getBoolean("compiled", false));
        // The second document has no designGuid: it matches by screen and code and keeps the guid.
        JsonObject updated = publish("RT-PUB", "Second");
        assertTrue(updated.getBoolean("updatedExisting", false));
        // The update in place keeps the reference and the guid, and takes the new description.
        assertEquals(created.getString("reference", null), updated.getString("reference", null));
        assertEquals(created.getString("designGuid", null), updated.getString("designGuid", null));
        assertEquals("Second", updated.getString("description", null));
    }

    @Test
    void publishRefusesBadDocumentsAndSavesNothing() {
        // Calling a method that does not exist on the name field fails compilation; the message
        // names the method and says nothing was saved.
        String message = error("report_publish", new JsonObject()
                .add("reportJson", document("RT-BAD", "Bad", "$F{name}.noSuchMethod()")).toString());
        assertTrue(message.contains("does not compile") && message.contains("noSuchMethod"), message);
        assertTrue(message.contains("Nothing was saved."), message);
        // An unknown reportType makes the document unreadable before any compile.
        String wrongType = "{\"report\": {\"code\": \"RT-BAD\", \"wpName\": \"" + PARTY_SCREEN + "\", \"reportType\": \"x\"}, \"design\": {}}";
        message = error("report_publish", new JsonObject().add("reportJson", wrongType).toString());
        assertTrue(message.startsWith("The report document cannot be read: "), message);
        // report_get cannot find RT-BAD, which confirms that neither refused publish saved
        // anything.
        assertTrue(error("report_get", "{\"report\": \"RT-BAD\"}").contains("No report with code 'RT-BAD'"));
    }

    @Test
    void fieldsComeFromExpressionsOnlyAndANestedTypeCompiles() {
        // kind appears only in an expression and still becomes a field, printing "null"; $F{hint}
        // sits in static text, so it stays literal and adds no field.
        JsonObject document = Json.parse(document("RT-KIND", "Kinds", "$F{code} + \" is \" + $F{kind}")).asObject();
        document.get("design").asObject().get("bands").asObject().get("title").asObject().get("elements").asArray()
                .add(new JsonObject().add("type", "text").add("x", 310).add("width", 200).add("text", "Write $F{hint} to print a field"));
        assertTrue(ok("report_publish", new JsonObject().add("reportJson", document.toString()).toString()).getBoolean("compiled", false));
        String text = ok("report_preview", "{\"report\": \"RT-KIND\", \"output\": \"text\"}").getString("content", "");
        assertTrue(text.contains("RT-P1 is null") && text.contains("Write $F{hint}"), text);
    }

    @Test
    void getExportsTheReportAsV1Json() {
        String guid = publish("RT-GET", "Exported").getString("designGuid", null);
        JsonObject got = ok("report_get", "{\"report\": \"RT-GET\"}");
        // report_get returns the designGuid as the report identifier, the same guid that publish
        // returned.
        assertEquals(guid, got.getString("report", null));
        JsonObject document = got.get("document").asObject();
        assertEquals(guid, document.get("report").asObject().getString("designGuid", null));
        assertEquals(PARTY_SCREEN, document.get("report").asObject().getString("wpName", null));
        JsonObject design = document.get("design").asObject();
        assertEquals("heading", design.get("parameters").asArray().get(0).asObject().getString("name", null));
        assertEquals("Sum", design.get("variables").asArray().get(0).asObject().getString("calculation", null));
        JsonArray detail = design.get("bands").asObject().get("detail").asObject().get("elements").asArray();
        assertEquals("$F{name}", detail.get(1).asObject().getString("expression", null));
        // Element positions survive the export unchanged.
        assertEquals(110, detail.get(1).asObject().getInt("x", 0));
    }

    @Test
    void previewRunsASavedReportWithParameterFilterAndLimit() {
        publish("RT-PRE", "Preview");
        // Beta is filtered out, leaving Alpha, Gamma and Delta; recordLimit 2 keeps Alpha and
        // Gamma, so the total is 100 + 300 = 400.
        String arguments = "{\"report\": \"RT-PRE\", \"parameters\": {\"heading\": \"Chosen parties\"}, \"recordLimit\": 2, "
                + "\"filters\": [{\"property\": \"code\", \"op\": \"starts\", \"value\": \"RT-P\"}, "
                + "{\"property\": \"name\", \"op\": \"!=\", \"value\": \"Beta\"}], \"output\": ";
        String text = ok("report_preview", arguments + "\"text\"}").getString("content", "");
        assertTrue(text.contains("Chosen parties") && text.contains("Alpha") && text.contains("Gamma"), text);
        assertFalse(text.contains("Beta") || text.contains("Delta"), text);
        String markdown = ok("report_preview", arguments + "\"md\"}").getString("content", "");
        assertTrue(markdown.contains("| RT-P1 | Alpha |") && markdown.contains("Total 400"), markdown);
        // For json output, content is itself a JSON string; only rows whose band is "detail" are
        // counted, and the limit allows two.
        JsonObject json = ok("report_preview", arguments + "\"json\"}");
        assertEquals(2, json.getInt("recordLimit", 0));
        JsonArray rows = Json.parse(json.getString("content", "")).asObject().get("rows").asArray();
        int details = 0;
        for (JsonValue row : rows)
            if (row.asObject().getString("band", "").equals("detail")) details++;
        assertEquals(2, details, rows.toString());
        // A saved report carries a reference, unlike the unsaved preview in the next test.
        assertFalse(json.get("report").asObject().get("reference") == null);
    }

    @Test
    void previewOfADocumentOpensAViewerThatReportPageReadsAndWhosePublishButtonPublishes() throws Exception {
        display();
        // An unsaved document limited to RT-P3 and RT-P4 (Gamma and Delta) opens a viewer; output
        // "none" returns no content, and there is no reference.
        JsonObject preview = ok("report_preview", new JsonObject().add("reportJson", document("RT-SHOW", "Shown", "$F{name}"))
                .add("filters", Json.parse("[{\"property\": \"code\", \"op\": \"in\", \"value\": [\"RT-P3\", \"RT-P4\"]}]"))
                .add("output", "none").toString());
        assertFalse(preview.get("report").asObject().getBoolean("published", true));
        assertEquals(null, preview.get("report").asObject().get("reference"));
        String previewId = preview.getString("previewId", null);

        // The viewer is found by its window title, which is the report code.
        JsonObject page = ok("report_page", "{\"window\": \"RT-SHOW\"}");
        assertEquals(1, page.getInt("page", 0));
        JsonObject gamma = null;
        for (JsonValue element : page.get("elements").asArray())
            if ("Gamma".equals(element.asObject().getString("text", null))) gamma = element.asObject();
        assertTrue(gamma != null, page.toString());
        // Page-absolute: the left margin (20) plus the element's x (110); the detail row follows the 30pt title.
        assertEquals(130, gamma.getInt("x", 0));
        assertEquals(50, gamma.getInt("y", 0));

        // While the viewer shell exists, the preview status is "open".
        assertEquals("open", ok("report_preview", "{\"previewId\": \"" + previewId + "\"}").getString("status", null));
        ui(() -> {
            for (Shell shell : display().getShells())
                if (shell.getText().equals("RT-SHOW")) {
                    // Publish is pressed by sending a Selection event, then the shell is disposed;
                    // the status becomes "published" and gains a reference.
                    findButton(shell, "Publish").notifyListeners(SWT.Selection, new Event());
                    shell.dispose();
                }
            return null;
        });
        JsonObject state = ok("report_preview", "{\"previewId\": \"" + previewId + "\"}");
        assertEquals("published", state.getString("status", null), state.toString());
        JsonObject saved = ok("report_get", "{\"report\": \"" + state.getString("reference", null) + "\"}");
        assertEquals("RT-SHOW", saved.get("document").asObject().get("report").asObject().getString("code", null));
    }

    @Test
    void previewJoinsCollectionPathsAndReadsSavedQueries() {
        // RT-I1 gets 2 lines (amounts 11 and 12) and RT-I2 gets 1 line (amount 21), because the
        // inner loop runs 3 - i times.
        ErpServer.inTransaction(session -> {
            for (int i = 1; i <= 2; i++) {
                FinInvoice invoice = new FinInvoice();
                invoice.setCode("RT-I" + i);
                for (int l = 1; l <= 3 - i; l++) {
                    FinInvoiceLine line = new FinInvoiceLine();
                    line.setInvoice(invoice);
                    line.setLineNo(l);
                    line.setAmount(new BigDecimal(10 * i + l));
                    invoice.getLines().add(line);
                }
                session.persist(invoice);
            }
            DataProjectionQuery card = new DataProjectionQuery();
            card.setCode("RT-QUERY");
            card.setQueryCode("select p.code as code, p.name as name from FinParty p where p.code like :prefix order by p.code");
            session.persist(card);
            // Flushed so that the new card row is in the database before the bulk update sets
            // forReport on it.
            session.flush();
            session.createQuery("update DataProjectionQuery set forReport = true where code = 'RT-QUERY'").executeUpdate();
            return null;
        });
        String lines = "{\"formatVersion\": 1, \"report\": {\"code\": \"RT-LINES\", \"wpName\": \"com.quaneria.erp.deposit.wp.WPFinInvoice\"}, "
                + "\"design\": {\"bands\": {\"detail\": {\"elements\": [{\"type\": \"field\", \"expression\": "
                + "\"$F{code} + \\\" \\\" + $F{lines.amount}\"}]}}}}";
        String content = ok("report_preview", new JsonObject().add("reportJson", lines).add("show", false).add("output", "md")
                .add("filters", Json.parse("[{\"property\": \"code\", \"op\": \"starts\", \"value\": \"RT-I\"}]")).toString())
                .getString("content", "");
        assertTrue(content.contains("| RT-I1 11.00 |\n| RT-I1 12.00 |\n| RT-I2 21.00 |"), content);

        // The report reads the saved RT-QUERY card; prefix "RT-P_" uses LIKE's one-character '_',
        // so RT-P1 to RT-P4 all match, in code order.
        String query = "{\"formatVersion\": 1, \"report\": {\"code\": \"RT-Q\", \"wpName\": \"" + PARTY_SCREEN + "\"}, "
                + "\"design\": {\"dataSource\": {\"queryCode\": \"RT-QUERY\"}, \"parameters\": [{\"name\": \"prefix\"}], "
                + "\"bands\": {\"detail\": {\"elements\": [{\"type\": \"field\", \"expression\": \"$F{name}\"}]}}}}";
        content = ok("report_preview", new JsonObject().add("reportJson", query).add("show", false).add("output", "md")
                .add("parameters", new JsonObject().add("prefix", "RT-P_")).toString()).getString("content", "");
        assertEquals("| Alpha |\n| Beta |\n| Gamma |\n| Delta |\n", content);
    }

    @Test
    void previewRefusesBadArguments() {
        publish("RT-ARGS", "Arguments");
        // Each refusal names its cause: no report or document, an unknown parameter with the valid
        // list, an unknown property, and an operator without a value.
        assertTrue(error("report_preview", "{}").contains("Give either 'report'"));
        assertTrue(error("report_preview", "{\"report\": \"RT-ARGS\", \"parameters\": {\"nope\": 1}}")
                .contains("no parameter 'nope'; its parameters: heading"));
        assertTrue(error("report_preview", "{\"report\": \"RT-ARGS\", \"filters\": [{\"property\": \"colour\"}]}")
                .contains("'colour' is not a property of FinParty"));
        assertTrue(error("report_preview", "{\"report\": \"RT-ARGS\", \"filters\": [{\"property\": \"code\", \"op\": \"<\"}]}")
                .contains("check the value for the operator"));
    }

    /**
     * Depth-first search through nested composites that returns the first Button whose text equals
     * the given text exactly, or null when none matches.
     */
    private static Button findButton(Composite composite, String text) {
        for (Control child : composite.getChildren()) {
            if (child instanceof Button && text.equals(((Button) child).getText())) return (Button) child;
            if (child instanceof Composite) {
                Button found = findButton((Composite) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
