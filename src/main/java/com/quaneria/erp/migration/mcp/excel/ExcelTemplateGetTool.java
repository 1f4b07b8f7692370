/*
 * Returns one Excel import template in full as JSON text. call resolves the "template" input,
 * reads the whole template with ExcelMcpSupport, and serialises it with templateFull. It follows
 * the same resolve-then-readFull order as the file-writing tool, so a template name that works
 * here also works there. A ToolFailure from resolving or reading becomes an error result holding
 * its message.
 */
package com.quaneria.erp.migration.mcp.excel;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.erp.migration.objects.ExcelImportTemplate;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;

import org.eclipse.core.runtime.NullProgressMonitor;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ExcelTemplateGetTool implements McpTool {



    @Override public String getName() { return "excel_template_get"; }

    /**
     * The description carries the file contract that the import enforces: column i of the file
     * must have the title of column i, matched case-insensitively.
     */
    @Override public String getDescription() {
        return "Read one Excel import template: target screen, importType, unique keys (uniqueKey1/2 find "
                + "the record to update; byLines groups rows by parentKey), operationColumn (an extra first "
                + "'İşlem' column choosing insert/update per row), the columns in file order {index, title, "
                + "propertyPath, applyType, resolveFailed, enumSlist or the screen's enumItems} and the "
                + "Orlang row script. Column i of the file must carry exactly the title of column i "
                + "(case-insensitive); rows given to excel_import_run may be keyed by title or propertyPath.";
    }

    /**
     * The schema has a single required "template" property and nothing optional.
     */
    @Override public JsonObject getInputSchema() {
        JsonObject properties = new JsonObject();
        properties.add("template", ExcelMcpSupport.templateProp());
        JsonObject schema = MigrationMcpSupport.objectSchema(properties);
        schema.add("required", new JsonArray().add("template"));
        return schema;
    }

    @Override public McpToolResult call(JsonObject input) throws Exception {
        NullProgressMonitor monitor = new NullProgressMonitor();
        try {
            ExcelImportTemplate stored = ExcelMcpSupport.readFull(monitor,
                    ExcelMcpSupport.resolveTemplate(monitor, MigrationMcpSupport.optString(input, "template")));
            return McpToolResult.text(ExcelMcpSupport.templateFull(stored).toString());
        } catch (MigrationMcpSupport.ToolFailure failure) {
            return McpToolResult.error(failure.getMessage());
        }
    }
}
