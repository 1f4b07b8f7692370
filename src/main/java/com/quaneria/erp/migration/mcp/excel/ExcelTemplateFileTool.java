/*
 * Writes a blank Excel workbook for an import template and returns where it went. call resolves
 * the "template" input, reads that template in full and finds its screen definition. It then binds
 * a copy of the template's content to that screen through a ColumnReader, picks the target file,
 * and has a BlankTemplateWriter create the sheet, add empty rows and write it. The result holds
 * the absolute path, the stored template's code and the copy's column titles in order. A
 * ToolFailure from any step becomes an error result, while other exceptions leave call.
 */
package com.quaneria.erp.migration.mcp.excel;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.string.ae;
import com.quaneria.base.util.ak;
import com.quaneria.base.util.r;
import com.quaneria.erp.migration.browser.ColumnReader;
import com.quaneria.erp.migration.browser.TemplateScreen;
import com.quaneria.erp.migration.editor.BlankTemplateWriter;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.erp.migration.objects.ExcelImportTemplate;
import com.quaneria.erp.migration.objects.ExcelImportTemplateColumn;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.workbench.wp.WPDefinition;

import java.io.File;

import org.eclipse.core.runtime.NullProgressMonitor;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ExcelTemplateFileTool implements McpTool {


    @Override public String getName() { return "excel_template_file"; }

    @Override public String getDescription() {
        return "Write the blank Excel file of an import template: the header row holds the column titles "
                + "the import checks (including the 'İşlem' operation column when the template has one), typed "
                + "columns, and empty rows to fill. Returns the path and the headers. Fill it (or let the user "
                + "fill it) and import it with excel_import_run filePath.";
    }

    /**
     * Only "template" is required; call and targetFile fill in the defaults for "path" and
     * "emptyRows" when they are absent.
     */
    @Override public JsonObject getInputSchema() {
        JsonObject properties = new JsonObject();
        properties.add("template", ExcelMcpSupport.templateProp());
        properties.add("path", MigrationMcpSupport.schemaProp("string",
                "Absolute .xlsx path to write; default the temp folder with the template's file name. "
                        + "An existing file is replaced."));
        properties.add("emptyRows", MigrationMcpSupport.schemaProp("integer",
                "Empty rows to add (default 10)."));
        JsonObject schema = MigrationMcpSupport.objectSchema(properties);
        schema.add("required", new JsonArray().add("template"));
        return schema;
    }

    /**
     * The checks for a registered screen and at least one column run before anything is bound or
     * written, so a failed call leaves no file.
     */
    @Override public McpToolResult call(JsonObject input) throws Exception {
        NullProgressMonitor monitor = new NullProgressMonitor();
        try {
            ExcelImportTemplate stored = ExcelMcpSupport.readFull(monitor,
                    ExcelMcpSupport.resolveTemplate(monitor, MigrationMcpSupport.optString(input, "template")));
            WPDefinition wp = TemplateScreen.of(stored);
            if (wp == null)
                throw new MigrationMcpSupport.ToolFailure("The template's screen (" + stored.getBeanClass()
                        + ") is not registered in this client.");
            // An empty column list is rejected here, because a header row with no titles would
            // give the import nothing to check.
            if (stored.getLines().isEmpty())
                throw new MigrationMcpSupport.ToolFailure("The template has no columns.");

            // work on a copy of the template's content, bound to the screen before the file is written
            ExcelImportTemplate copy = new ExcelImportTemplate();
            copy.assignContent(stored, 1, 0);
            ColumnReader access = new ColumnReader(copy);
            try {
                // load takes the screen and parse runs after it, both against the copy, and both
                // finish before the writer sees the copy.
                access.load(wp);
                access.parse();
            } finally {
                // This sits in the finally block so it runs even when load or parse throws.
                r.a(access);
            }

            // The path is checked after the copy is bound but before the writer is built, so a bad
            // path or a missing folder fails without creating the writer.
            File file = targetFile(MigrationMcpSupport.optString(input, "path"), copy);
            BlankTemplateWriter writer = new BlankTemplateWriter(wp, copy);
            try {
                writer.create();
                // The row count is clamped to 0..10000: a missing value gives 10, -5 gives 0 and
                // 50000 gives 10000.
                int rows = Math.max(0, Math.min(MigrationMcpSupport.optInt(input, "emptyRows", 10), 10000));
                writer.addEmptyRows(rows);
                writer.write(file);
            } finally {
                r.a(writer);
            }

            JsonArray columnTitles = new JsonArray();
            // Headers are taken from the bound copy, not the stored template, so they list the
            // titles in the order the writer received them.
            for (ExcelImportTemplateColumn column : copy.getLines())
                columnTitles.add(ae.nonNull(column.getColumnTitle()));
            JsonObject result = new JsonObject();
            result.add("path", file.getAbsolutePath());
            result.add("template", stored.getCode());
            result.add("headers", columnTitles);
            return McpToolResult.text(result.toString());
        } catch (MigrationMcpSupport.ToolFailure failure) {
            return McpToolResult.error(failure.getMessage());
        }
    }


    /**
     * A supplied path is used as given but must be absolute. Without one, the file goes in the
     * java.io.tmpdir folder, named from the candidates passed in order: the template's default
     * file name, a name built from its code, and "excel-import".
     */
    private static File targetFile(String supplied, ExcelImportTemplate template) throws MigrationMcpSupport.ToolFailure {
        File file;
        if (supplied != null) {
            file = new File(supplied);
            if (!file.isAbsolute())
                throw new MigrationMcpSupport.ToolFailure("'path' must be absolute.");
        } else {
            String base = ak.selectAny(new String[]{template.getDefaultFileName(),
                    ae.makeFileName(template.getCode()), "excel-import"});
            file = new File(System.getProperty("java.io.tmpdir"), r.a(base, ".xlsx"));
        }
        // Only the parent folder has to exist. The check is skipped when there is no parent, and
        // the target file itself is not tested here.
        File directory = file.getAbsoluteFile().getParentFile();
        if (directory != null && !directory.isDirectory())
            throw new MigrationMcpSupport.ToolFailure("The folder '" + directory + "' does not exist.");
        return file;
    }
}
