/*
 * Drives the Excel import tools end to end: saving, listing, reading and writing templates, then
 * running imports from JSON rows or .xlsx files. The resulting records are checked through
 * ErpServer transactions. All tests share one database, so each template and record gets a unique
 * code from a class-wide counter. A party with code XT-P0 is saved once before the tests so
 * invoice imports can reference it. Runs are checked for dry-run behaviour, insert-then-update by
 * unique key, grouping of lines, error reporting, header validation and background jobs that can
 * be waited on or cancelled.
 */
package com.quaneria.erp.migration.mcp.excel;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.erp.deposit.objects.FinInvoice;
import com.quaneria.erp.deposit.objects.FinParty;
import com.quaneria.relax.client.ErpServer;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.quaneria.relax.client.mcp.McpTestSupport.error;
import static com.quaneria.relax.client.mcp.McpTestSupport.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Excel import tools on the ERP-server stand-in with its sample screens (parties, invoices with lines). */
class ExcelImportToolsTest {
    /**
     * Shared by all tests so every generated code is distinct within the run.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    @TempDir
    Path folder;

    @BeforeAll
    static void party() {
        // The invoice import in runByLinesMakesOneRecordWithLines references this party by its
        // code.
        ErpServer.inTransaction(session -> {
            FinParty party = new FinParty();
            party.setCode("XT-P0");
            party.setName("Referenced party");
            session.persist(party);
            return null;
        });
    }

    /** A new code for each template or record, so the tests share the database without meeting. */
    private static String code(String prefix) {
        // For example, the first call with prefix TP yields XT-TP001; %03d pads to three digits,
        // and longer numbers simply grow wider.
        return String.format("XT-%s%03d", prefix, SEQUENCE.incrementAndGet());
    }

    /** A regular template on the parties: code (unique key), name titled "Name", kind, creditLimit. */
    private static String partyTemplate() {
        String code = code("TP");
        // A plain string column uses the property path as its header, while an object column can
        // give a title. Rows keyed by header therefore use Name, not name.
        ok("excel_template_save", "{\"code\":\"" + code + "\",\"wp\":\"Parties\",\"columns\":[\"code\","
                + "{\"propertyPath\":\"name\",\"title\":\"Name\"},\"kind\",\"creditLimit\"]}");
        return code;
    }

    private static JsonObject run(String template, String rows, boolean dryRun) {
        // rows is raw JSON: either arrays read by column position or objects keyed by header text.
        return ok("excel_import_run", "{\"template\":\"" + template + "\",\"dryRun\":" + dryRun + ",\"rows\":" + rows + "}");
    }

    private static FinParty partyOf(String code) {
        return ErpServer.inTransaction(session -> session.createQuery("from FinParty where code = :code", FinParty.class)
                .setParameter("code", code).uniqueResult());
    }

    private static String texts(JsonValue array) {
        StringBuilder text = new StringBuilder();
        // Strings are appended without JSON quotes and other values as JSON text, one per line, so
        // contains checks see the plain message.
        for (JsonValue value : array.asArray())
            text.append(value.isString() ? value.asString() : value.toString()).append('\n');
        return text.toString();
    }

    @Test
    void targetsListScreensAndProperties() {
        JsonArray screens = ok("excel_import_targets", "{}").get("screens").asArray();
        assertTrue(screens.toString().contains("\"title\":\"Parties\""), screens.toString());
        // The invoice screen is described with its grouping property and a by-lines import type.
        assertTrue(screens.toString().contains("\"groupProperty\":\"code\",\"importType\":\"byLines\""), screens.toString());

        String invoice = ok("excel_import_targets", "{\"wp\":\"Invoices\",\"importType\":\"byLines\"}").toString();
        assertTrue(invoice.contains("{\"path\":\"party\",\"type\":\"FinParty\",\"reference\":true}"), invoice);
        assertTrue(invoice.contains("\"path\":\"lines.amount\""), invoice);

        // With a parent reference path, the listed properties are prefixed by that path, and enum
        // values come with caption and tag.
        JsonObject party = ok("excel_import_targets", "{\"wp\":\"Invoices\",\"parent\":\"party\"}");
        assertEquals("party", party.getString("parent", null));
        assertTrue(party.toString().contains("\"path\":\"party.kind\""), party.toString());
        assertTrue(party.toString().contains("{\"caption\":\"CUSTOMER\",\"tag\":\"CUSTOMER\"}"), party.toString());
        // A parent path naming total instead of a reference property is refused.
        error("excel_import_targets", "{\"wp\":\"Invoices\",\"parent\":\"total\"}");
    }

    @Test
    void saveCreatesUpdatesAndRefuses() {
        String regular = code("TS");
        JsonObject created = ok("excel_template_save", "{\"code\":\"" + regular + "\",\"wp\":\"Parties\","
                + "\"columns\":[\"code\",\"name\"],\"operationColumn\":true}");
        assertTrue(created.getBoolean("created", false));
        assertEquals("[\"code\",\"name\"]", created.get("headers").toString());

        String byLines = code("TS");
        // Columns under lines. on the invoice screen make the template by-lines, with code as the
        // key that groups rows into one record.
        ok("excel_template_save", "{\"code\":\"" + byLines + "\",\"wp\":\"Invoices\","
                + "\"columns\":[\"code\",\"party\",\"lines.description\",\"lines.amount\"]}");
        JsonObject lines = ok("excel_template_get", "{\"template\":\"" + byLines + "\"}");
        assertEquals("byLines", lines.getString("importType", null));
        assertEquals("code", lines.getString("parentKey", null));

        // Passing template instead of code updates the existing template, so created is false and
        // the column count becomes 3.
        JsonObject updated = ok("excel_template_save", "{\"template\":\"" + regular + "\",\"description\":\"Parties\","
                + "\"columns\":[\"code\",\"name\",\"kind\"]}");
        assertFalse(updated.getBoolean("created", true));
        assertEquals(3, updated.getInt("columnCount", 0));
        JsonObject read = ok("excel_template_get", "{\"template\":\"" + regular + "\"}");
        assertEquals("Parties", read.getString("description", null));
        assertEquals("code", read.getString("uniqueKey1", null));
        assertEquals(3, read.get("columns").asArray().size());

        // A regular template whose columns give no unique key is refused, as is a column naming an
        // unknown property.
        assertTrue(error("excel_template_save", "{\"code\":\"" + code("TS") + "\",\"wp\":\"Parties\",\"columns\":[\"name\"]}")
                .contains("Regular templates need uniqueKey1"));
        assertTrue(error("excel_template_save", "{\"code\":\"" + code("TS") + "\",\"wp\":\"Parties\","
                + "\"columns\":[\"code\",\"nickname\"]}").contains("'nickname' is not a property of Parties"));
    }

    @Test
    void saveMendsTheKeySlips() {
        String first = partyTemplate();
        long reference = ok("excel_template_get", "{\"template\":\"" + first + "\"}").getLong("reference", 0);
        // a new all-digit code equal to another template's reference creates a template with that code
        JsonObject created = ok("excel_template_save", "{\"code\":\"" + reference + "\",\"wp\":\"Parties\",\"columns\":[\"code\"]}");
        assertTrue(created.getBoolean("created", false));
        assertEquals(first, ok("excel_template_get", "{\"template\":\"" + first + "\"}").getString("code", null));

        // Twenty digits exceed the range of a long, so this string can only match as a code. It
        // finds nothing before the save and the saved template afterwards.
        String digits = "12345678901234567890";
        assertTrue(error("excel_template_get", "{\"template\":\"" + digits + "\"}").contains("No Excel import template"));
        assertTrue(ok("excel_template_save", "{\"code\":\"" + digits + "\",\"wp\":\"Parties\",\"columns\":[\"code\"]}")
                .getBoolean("created", false));
        assertEquals(digits, ok("excel_template_get", "{\"template\":\"" + digits + "\"}").getString("code", null));

        // A fractional applyType is refused as not a whole number.
        assertTrue(error("excel_template_save", "{\"code\":\"" + code("TS") + "\",\"wp\":\"Parties\","
                + "\"columns\":[{\"propertyPath\":\"code\",\"applyType\":1.5}]}").contains("whole number"));
    }

    @Test
    void saveCompilesTheRowScriptThatTheRunRuns() {
        String template = code("TR");
        // A row script calling an unknown setter is refused at save, so no template with an
        // uncompilable script is kept.
        assertTrue(error("excel_template_save", "{\"code\":\"" + template + "\",\"wp\":\"Parties\",\"columns\":[\"code\",\"name\"],"
                + "\"scriptCode\":\"item.setNickname(1);\"}").contains("does not compile"));
        ok("excel_template_save", "{\"code\":\"" + template + "\",\"wp\":\"Parties\",\"columns\":[\"code\",\"name\"],"
                + "\"scriptCode\":\"item.setName(item.getName().toUpperCase());\"}");
        assertTrue(ok("excel_template_get", "{\"template\":\"" + template + "\"}").getBoolean("scriptCompiled", false));
        String party = code("P");
        // The compiled script upper-cases the name during the run, so shouted is saved as SHOUTED.
        assertEquals("completed", run(template, "[[\"" + party + "\",\"shouted\"]]", false).getString("status", null));
        assertEquals("SHOUTED", partyOf(party).getName());
    }

    @Test
    void listAndGetReturnTheTemplates() {
        String template = partyTemplate();
        JsonObject list = ok("excel_template_list", "{\"filter\":\"" + template + "\"}");
        assertEquals(1, list.getInt("matched", 0));
        JsonObject summary = list.get("templates").asArray().get(0).asObject();
        assertEquals("regular", summary.getString("importType", null));
        assertEquals("Parties", summary.getString("screen", null));

        // A template can also be fetched by its numeric reference taken from the list summary.
        JsonObject full = ok("excel_template_get", "{\"template\":\"" + summary.getLong("reference", 0) + "\"}");
        assertEquals(template, full.getString("code", null));
        JsonObject kind = full.get("columns").asArray().get(2).asObject();
        assertEquals("kind", kind.getString("propertyPath", null));
        // The third column, kind, lists its two enum values, the same CUSTOMER and SUPPLIER named
        // in the bad-value errors.
        assertEquals(2, kind.get("enumItems").asArray().size());
    }

    @Test
    void fileWritesTheHeaderRow() throws Exception {
        String template = code("TF");
        ok("excel_template_save", "{\"code\":\"" + template + "\",\"wp\":\"Parties\",\"operationColumn\":true,"
                + "\"columns\":[\"code\",{\"propertyPath\":\"name\",\"title\":\"Name\"}]}");
        File file = folder.resolve("parties.xlsx").toFile();
        // operationColumn adds a header ahead of the template columns. Three empty rows after the
        // header at row 0 make the sheet's last row number 3.
        JsonObject result = ok("excel_template_file", "{\"template\":\"" + template + "\",\"path\":\"" + file + "\",\"emptyRows\":3}");
        assertEquals("[\"İşlem\",\"code\",\"Name\"]", result.get("headers").toString());
        try (Workbook workbook = WorkbookFactory.create(new FileInputStream(file))) {
            Row header = workbook.getSheetAt(0).getRow(0);
            assertEquals("İşlem", header.getCell(0).getStringCellValue());
            assertEquals("Name", header.getCell(2).getStringCellValue());
            assertEquals(3, workbook.getSheetAt(0).getLastRowNum());
        }
    }

    @Test
    void runDryRunThenInsertsThenUpdatesByTheUniqueKey() {
        String template = partyTemplate();
        String party = code("P");
        String rows = "[{\"code\":\"" + party + "\",\"Name\":\"First\",\"kind\":\"CUSTOMER\",\"creditLimit\":1500.5}]";

        // The dry run processes the row and reports that nothing was saved, and the party is
        // indeed absent.
        JsonObject dry = run(template, rows, true);
        assertEquals("completed", dry.getString("status", null), dry.toString());
        assertEquals(1, dry.getInt("processed", 0));
        assertTrue(dry.getString("note", "").contains("nothing was saved"));
        assertNull(partyOf(party));

        assertEquals("completed", run(template, rows, false).getString("status", null));
        FinParty inserted = partyOf(party);
        assertEquals("First", inserted.getName());
        assertEquals(FinParty.Kind.CUSTOMER, inserted.getKind());
        // compareTo ignores BigDecimal scale, so the stored limit matches 1500.5 whatever its
        // scale.
        assertEquals(0, new BigDecimal("1500.5").compareTo(inserted.getCreditLimit()));

        // A positional row with the same code updates the same record: the reference is unchanged,
        // and lower-case supplier maps to SUPPLIER.
        assertEquals("completed", run(template, "[[\"" + party + "\",\"Second\",\"supplier\"]]", false).getString("status", null));
        FinParty updated = partyOf(party);
        assertEquals(inserted.getReference(), updated.getReference());
        assertEquals("Second", updated.getName());
        assertEquals(FinParty.Kind.SUPPLIER, updated.getKind());
    }

    @Test
    void runByLinesMakesOneRecordWithLines() {
        String template = code("TL");
        ok("excel_template_save", "{\"code\":\"" + template + "\",\"wp\":\"Invoices\",\"columns\":[\"code\",\"date\",\"party\","
                + "\"lines.lineNo\",\"lines.description\",\"lines.amount\"]}");
        String invoice = code("I");
        // Both rows share one invoice code. The second row leaves date and party null and adds
        // only line fields.
        JsonObject result = run(template, "[[\"" + invoice + "\",\"2024-03-01\",\"XT-P0\",1,\"Paper\",12.5],"
                + "[\"" + invoice + "\",null,null,2,\"Ink\",7.5]]", false);
        assertEquals("completed", result.getString("status", null), result.toString());
        assertEquals(2, result.getInt("processed", 0));

        List<Object[]> lines = ErpServer.inTransaction(session -> session.createQuery(
                "select i.party.code, l.lineNo, l.description, l.amount from FinInvoice i join i.lines l "
                        + "where i.code = :code order by l.lineNo", Object[].class).setParameter("code", invoice).list());
        assertEquals(2, lines.size());
        assertEquals("XT-P0", lines.get(0)[0]);
        assertEquals("Ink", lines.get(1)[2]);
        assertEquals(0, new BigDecimal("7.5").compareTo((BigDecimal) lines.get(1)[3]));
        // Two processed rows still give exactly one invoice.
        assertEquals(1L, (long) ErpServer.inTransaction(session -> session.createQuery(
                "select count(i) from FinInvoice i where i.code = :code", Long.class).setParameter("code", invoice).uniqueResult()));
    }

    @Test
    void runReportsBadValuesAndStopsOnAWrongHeader() throws Exception {
        String template = partyTemplate();
        String good = code("P");
        // Four rows: an unknown kind, a 300-character name expected to fail on save, a valid row,
        // and a non-numeric credit limit. Only the valid row saves, and the run ends as
        // completedWithErrors with 3 errors.
        JsonObject result = ok("excel_import_run", "{\"template\":\"" + template + "\",\"dryRun\":false,\"rows\":["
                + "{\"code\":\"" + code("P") + "\",\"kind\":\"friend\"},{\"code\":\"" + code("P") + "\",\"Name\":\"" + "x".repeat(300) + "\"},"
                + "{\"code\":\"" + good + "\",\"kind\":\"customer\"},{\"code\":\"" + code("P") + "\",\"creditLimit\":\"much\"}]}");
        assertEquals("completedWithErrors", result.getString("status", null), result.toString());
        assertEquals(3, result.getInt("errorCount", 0));
        String errors = texts(result.get("errors"));
        assertTrue(errors.contains("'friend' is not one of CUSTOMER, SUPPLIER"), errors);
        assertTrue(errors.contains("Row 3: the record cannot be saved"), errors);
        assertTrue(errors.contains("'much' is not a number"), errors);
        assertEquals(FinParty.Kind.CUSTOMER, partyOf(good).getKind());

        // With onError stop, the first bad row ends the run before the second row, so nothing is
        // processed and one error is reported.
        JsonObject stop = ok("excel_import_run", "{\"template\":\"" + template + "\",\"onError\":\"stop\",\"rows\":["
                + "{\"code\":\"" + code("P") + "\",\"kind\":\"friend\"},{\"code\":\"" + code("P") + "\"}]}");
        assertEquals(0, stop.getInt("processed", -1));
        assertEquals(1, stop.getInt("errorCount", 0));

        File file = folder.resolve("wrong.xlsx").toFile();
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Row header = workbook.createSheet().createRow(0);
            // The second header reads Title where the template expects Name; the message numbers
            // this as column 2 and the run stops.
            String[] titles = { "code", "Title", "kind", "creditLimit" };
            for (int i = 0; i < titles.length; i++)
                header.createCell(i).setCellValue(titles[i]);
            workbook.write(out);
        }
        JsonObject wrong = ok("excel_import_run", "{\"template\":\"" + template + "\",\"filePath\":\"" + file + "\"}");
        assertEquals("stopped", wrong.getString("status", null));
        assertTrue(texts(wrong.get("errors")).contains("Column 2: the header is 'Title', the template expects 'Name'."));
    }

    @Test
    void runImportsTheWrittenFile() throws Exception {
        String template = partyTemplate();
        File file = folder.resolve("filled.xlsx").toFile();
        // The written file holds only the header, and a data row is added in row 1 below it.
        ok("excel_template_file", "{\"template\":\"" + template + "\",\"path\":\"" + file + "\",\"emptyRows\":0}");
        String party = code("P");
        try (Workbook workbook = WorkbookFactory.create(new FileInputStream(file))) {
            Row row = workbook.getSheetAt(0).createRow(1);
            row.createCell(0).setCellValue(party);
            row.createCell(1).setCellValue("From the file");
            // Cell 3 is creditLimit; cell 2, kind, is left empty.
            row.createCell(3).setCellValue(250);
            File filled = folder.resolve("filled2.xlsx").toFile();
            try (OutputStream out = new FileOutputStream(filled)) {
                workbook.write(out);
            }
            JsonObject result = ok("excel_import_run", "{\"template\":\"" + template + "\",\"dryRun\":false,\"filePath\":\"" + filled + "\"}");
            assertEquals("completed", result.getString("status", null), result.toString());
        }
        assertEquals("From the file", partyOf(party).getName());
        assertEquals(0, new BigDecimal(250).compareTo(partyOf(party).getCreditLimit()));
    }

    @Test
    void statusListsWaitsForAndCancelsRuns() {
        String template = partyTemplate();
        StringBuilder rows = new StringBuilder("[");
        for (int i = 0; i < 2000; i++)
            rows.append(i > 0 ? "," : "").append("[\"XT-MANY").append(i).append("\",\"Many\"]");
        rows.append(']');
        // waitSeconds 0 returns at once with a job id while 2000 rows are still being processed.
        JsonObject started = ok("excel_import_run", "{\"template\":\"" + template + "\",\"waitSeconds\":0,\"rows\":" + rows + "}");
        assertEquals("running", started.getString("status", null));
        String jobId = started.getString("jobId", null);
        assertTrue(ok("excel_import_status", "{}").get("runs").toString().contains("\"jobId\":\"" + jobId + "\""));

        // Cancelling waits up to 60 seconds for the job to stop, and fewer than all 2000 rows are
        // processed.
        JsonObject cancelled = ok("excel_import_status", "{\"jobId\":\"" + jobId + "\",\"cancel\":true,\"waitSeconds\":60}");
        assertEquals("cancelled", cancelled.getString("status", null));
        assertTrue(cancelled.getInt("processed", 0) < 2000);

        JsonObject quick = ok("excel_import_run", "{\"template\":\"" + template + "\",\"waitSeconds\":0,\"rows\":[[\"" + code("P") + "\"]]}");
        // A one-row job is expected to finish within the 30-second wait, while an unknown job id
        // is refused.
        JsonObject waited = ok("excel_import_status", "{\"jobId\":\"" + quick.getString("jobId", null) + "\",\"waitSeconds\":30}");
        assertEquals("completed", waited.getString("status", null));
        assertTrue(error("excel_import_status", "{\"jobId\":\"xl-none\"}").contains("No run 'xl-none'"));
    }
}
