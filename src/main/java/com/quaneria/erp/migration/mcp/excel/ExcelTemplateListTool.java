/*
 * Lists the Excel import templates as JSON summaries, with an optional case-insensitive substring
 * filter and a capped result size. call loads every template through ExcelMcpSupport and turns a
 * load failure of any kind into an error result. Each template is summarised, then kept if its
 * code, description, entity class or the summary's "screen" string contains the filter. "matched"
 * counts every template that passes the filter, while "templates" holds at most limit of them, so
 * "returned" never exceeds limit.
 */
package com.quaneria.erp.migration.mcp.excel;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.string.ae;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.erp.migration.objects.ExcelImportTemplate;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;

import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.NullProgressMonitor;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ExcelTemplateListTool implements McpTool {


    /**
     * These are the default and the upper bound of the "limit" input, and the schema text shows
     * both.
     */
    private static final int DEFAULT_LIMIT = 100;
    private static final int MAX_LIMIT = 500;

    @Override public String getName() { return "excel_template_list"; }

    @Override public String getDescription() {
        return "List the Excel import templates (Excel Veri Şablonu): reference, code, description, importType "
                + "(regular = one record per row, byLines = rows grouped into one record with lines, features = "
                + "feature set values), the target screen (wpName + title) and the default file name. "
                + "'filter' matches code, description, screen title or entity class (case-insensitive). "
                + "Next: excel_template_get for the columns, excel_import_run to import rows with a template, "
                + "excel_template_save to create one.";
    }

    @Override public JsonObject getInputSchema() {
        JsonObject properties = new JsonObject();
        properties.add("filter", MigrationMcpSupport.schemaProp("string",
                "Substring of code, description, screen title or entity class."));
        properties.add("limit", MigrationMcpSupport.schemaProp("integer",
                "Maximum templates (default " + DEFAULT_LIMIT + ", max " + MAX_LIMIT + ")."));
        return MigrationMcpSupport.objectSchema(properties);
    }

    @Override public McpToolResult call(JsonObject input) throws Exception {
        String filter = MigrationMcpSupport.optString(input, "filter");
        // The filter is lower-cased once here with Locale.ROOT, so each comparison in contains
        // only lower-cases the field.
        String filterLower = filter != null ? filter.toLowerCase(Locale.ROOT) : null;
        // The limit is clamped to 1..500: a missing value gives 100, 0 gives 1 and 1000 gives 500.
        int limit = Math.max(1, Math.min(MigrationMcpSupport.optInt(input, "limit", DEFAULT_LIMIT), MAX_LIMIT));

        List<ExcelImportTemplate> all;
        try {
            all = ExcelMcpSupport.listTemplates(new NullProgressMonitor());
        } catch (Exception e) {
            return McpToolResult.error("Could not load the templates: " + MigrationMcpSupport.messageOf(e));
        }

        JsonArray templates = new JsonArray();
        int matched = 0;
        for (ExcelImportTemplate template : all) {
            // The summary is built before the filter test because the screen title the filter
            // checks is read from it.
            JsonObject summary = ExcelMcpSupport.templateSummary(template);
            if (filterLower != null && !contains(template.getCode(), filterLower)
                    && !contains(template.getDescription(), filterLower)
                    && !contains(template.getBeanClass(), filterLower)
                    && !contains(stringOf(summary, "screen"), filterLower))
                continue;
            // Counting continues past the limit, so the caller can see how many were left out: 130
            // matches with limit 100 give matched 130 and returned 100.
            matched++;
            if (templates.size() < limit)
                templates.add(summary);
        }

        JsonObject result = new JsonObject();
        result.add("matched", matched);
        result.add("returned", templates.size());
        result.add("templates", templates);
        return McpToolResult.text(result.toString());
    }


    /**
     * This yields null when the member is absent or is not a JSON string, for example if the
     * summary has no screen.
     */
    private static String stringOf(JsonObject json, String name) {
        return json.get(name) != null && json.get(name).isString() ? json.get(name).asString() : null;
    }

    /**
     * Both sides are lower-cased with Locale.ROOT. Under a Turkish default locale, "I" would
     * instead lower-case to a dotless "ı" and miss filters typed with "i".
     */
    private static boolean contains(String value, String filterLower) {
        return !ae.isEmpty(value) && value.toLowerCase(Locale.ROOT).contains(filterLower);
    }
}
