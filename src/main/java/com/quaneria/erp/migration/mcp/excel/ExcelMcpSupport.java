package com.quaneria.erp.migration.mcp.excel;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.base.filter.IFilterCondition;
import com.quaneria.base.string.StringListItem;
import com.quaneria.base.string.StringListPlain;
import com.quaneria.base.string.ae;
import com.quaneria.bui.filter.a;
import com.quaneria.common.data.hibernate.o;
import com.quaneria.common.rmi.interfaces.FactoryReadParams;
import com.quaneria.erp.migration.browser.ImportTargetScreens;
import com.quaneria.erp.migration.browser.TemplateScreen;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.erp.migration.objects.ExcelImportTemplate;
import com.quaneria.erp.migration.objects.ExcelImportTemplateColumn;
import com.quaneria.workbench.common.ai;
import com.quaneria.workbench.editor.ap;
import com.quaneria.workbench.wp.WPDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Shared plumbing of the excel_* MCP tools: resolving templates by code or
 * reference, mapping the wire names of the enums to their constants, resolving
 * the target screen for the template tools and turning enumerations into
 * items with caption and tag.
 */
@Keep
@KeepClassMembers
final class ExcelMcpSupport {

    /**
     * The header fields an overview reads.
     */
    private static final String[] HEADER_FIELDS = { "reference", "code", "description", "importType",
            "defaultFileName", "WP", "beanClass", "classType", "classHash" };

    /**
     * Caps lookups by reference or code. Only the first hit is used, so this limits the read, not
     * the result.
     */
    private static final int MAX_MATCHES = 20;

    /**
     * Caps the template catalogue read for excel_template_list.
     */
    private static final int MAX_LIST = 2000;

    // wire names of the import types
    static final String TYPE_REGULAR = "regular";
    static final String TYPE_FEATURES = "features";
    static final String TYPE_BY_LINES = "byLines";

    private ExcelMcpSupport() {
    }

    /**
     * Resolves a template by reference (numeric) or code. A miss fails with a
     * pointer to excel_template_list rather than returning null.
     */
    static ExcelImportTemplate resolveTemplate(IProgressMonitor monitor, String templateKey) throws Exception {
        ExcelImportTemplate template = findTemplate(monitor, templateKey);
        if (template == null)
            throw new MigrationMcpSupport.ToolFailure("No Excel import template has the reference or code '" + templateKey
                    + "'. Call excel_template_list to see the templates.");
        return template;
    }

    /** As {@link #resolveTemplate} but null when nothing matches - for conditional logic. */
    static ExcelImportTemplate findTemplate(IProgressMonitor monitor, String templateKey) throws Exception {
        // A blank key fails even here, so a null return always means "no match", never "no key".
        if (ae.isEmpty(templateKey))
            throw new MigrationMcpSupport.ToolFailure("Provide 'template' (a template code or reference).");
        // Surrounding whitespace is ignored, so " 12 " is treated as reference 12.
        String key = templateKey.trim();
        // An all-digit key that fits a reference is tried as a reference first and then as a code.
        // A template whose code is "12" is found by code only when no template has reference 12.
        if (key.matches("\\d{1,18}")) {
            List<ExcelImportTemplate> byReference = findTemplates(monitor, a.a("reference", Long.valueOf(key)));
            if (!byReference.isEmpty())
                return byReference.get(0);
        }
        return findTemplateByCode(monitor, key);
    }

    /** The template with that code, or null; the code is never taken as a reference. */
    static ExcelImportTemplate findTemplateByCode(IProgressMonitor monitor, String code) throws Exception {
        List<ExcelImportTemplate> byCode = findTemplates(monitor, a.a("code", code.trim()));
        return byCode.isEmpty() ? null : byCode.get(0);
    }

    /** The user's templates (up to {@link #MAX_LIST}) - the catalogue behind excel_template_list. */
    static List<ExcelImportTemplate> listTemplates(IProgressMonitor monitor) throws Exception {
        return findTemplates(monitor, MAX_LIST);
    }

    private static List<ExcelImportTemplate> findTemplates(IProgressMonitor monitor, IFilterCondition... conditions)
            throws Exception {
        return findTemplates(monitor, MAX_MATCHES, conditions);
    }

    private static List<ExcelImportTemplate> findTemplates(IProgressMonitor monitor, int limit,
            IFilterCondition... conditions) throws Exception {
        // Only HEADER_FIELDS are read. Pass a result through readFull before using its lines or
        // script.
        ExcelImportTemplate[] found = (ExcelImportTemplate[]) ai.a(monitor, ExcelImportTemplate.class,
                -1, 0, conditions, o.a("reference"), HEADER_FIELDS, limit);
        List<ExcelImportTemplate> result = new ArrayList<>();
        // A null array and null entries are dropped, so callers always get a non-null list without
        // nulls.
        if (found != null)
            for (ExcelImportTemplate template : found)
                if (template != null)
                    result.add(template);
        return result;
    }

    /**
     * Re-reads a header-only template completely.
     */
    static ExcelImportTemplate readFull(IProgressMonitor monitor, ExcelImportTemplate template) throws Exception {
        FactoryReadParams params = new FactoryReadParams(ExcelImportTemplate.class,
                -1, template.getReference());
        ExcelImportTemplate full = (ExcelImportTemplate) ai.a(monitor, ExcelImportTemplate.class, params);
        if (full == null)
            throw new MigrationMcpSupport.ToolFailure("Template " + template.getCode() + " could not be read; it may have been deleted.");
        return full;
    }

    /** Wire name of a ImportType. */
    static String importTypeName(int importType) {
        // Any value other than 1 or 2, including -1, is written as "regular".
        return importType == 1 ? TYPE_FEATURES : importType == 2 ? TYPE_BY_LINES : TYPE_REGULAR;
    }

    /**
     * Parses a import type name. Null/blank resolves to -1: "every type"
     * for discovery tools.
     */
    static int parseImportType(String importType) throws MigrationMcpSupport.ToolFailure {
        // Names match case-insensitively, and the numbers "0", "1" and "2" are also accepted.
        if (ae.isEmpty(importType))
            return -1;
        if (TYPE_REGULAR.equalsIgnoreCase(importType) || "0".equals(importType))
            return 0;
        if (TYPE_BY_LINES.equalsIgnoreCase(importType) || "2".equals(importType))
            return 2;
        if (TYPE_FEATURES.equalsIgnoreCase(importType) || "1".equals(importType))
            return 1;
        throw new MigrationMcpSupport.ToolFailure("Unknown importType '" + importType + "'; use regular or byLines.");
    }

    /** All importable screens of the user for an import type (0/1/2). */
    static List<WPDefinition<?>> importableWPs(int importType) {
        return ImportTargetScreens.screens(importType);
    }

    /**
     * Resolves the target screen by wpName, entity class or screen title
     * against the importable screens of an import type.
     */
    static WPDefinition<?> resolveTargetWP(String wpRef, int importType) throws MigrationMcpSupport.ToolFailure {
        if (ae.isEmpty(wpRef))
            throw new MigrationMcpSupport.ToolFailure("Provide 'wp' (a wpName, entity class or screen title from excel_import_targets).");
        List<WPDefinition<?>> candidates = new ArrayList<>();
        // Features screens (1) are never candidates. An importType of 1 leaves the list empty, so
        // resolution always ends in the "not importable" failure.
        if (importType < 0 || importType == 0)
            candidates.addAll(ImportTargetScreens.screens(0));
        if (importType < 0 || importType == 2)
            candidates.addAll(ImportTargetScreens.screens(2));

        // exact wpName or canonical name: first match wins
        String ref = wpRef.trim();
        // Exact, case-sensitive wpName or canonical name is checked first. An exact name therefore
        // wins even when a title or class would match other screens too.
        for (WPDefinition<?> wp : candidates)
            if (ref.equals(wpName(wp)) || ref.equals(wp.getCanonicalName()))
                return wp;

        // entity class or screen title; several matches (a class can back several screens) mean: be specific
        List<WPDefinition<?>> matches = new ArrayList<>();
        for (WPDefinition<?> wp : candidates) {
            Class<?> itemClass = wp.getItemClass();
            // && binds tighter than ||: a screen matches by full class name (exact), simple class
            // name (any case) or title (any case).
            if (itemClass != null && (ref.equals(itemClass.getName()) || ref.equalsIgnoreCase(itemClass.getSimpleName()))
                    || ref.equalsIgnoreCase(ae.nonNull(wp.getBrowserTitle())))
                matches.add(wp);
        }
        if (matches.size() == 1)
            return matches.get(0);
        // Lists each candidate's wpName and title so the caller can retry with a wpName, which the
        // exact-name loop resolves.
        if (matches.size() > 1) {
            StringBuilder names = new StringBuilder();
            for (WPDefinition<?> match : matches)
                names.append("\n- ").append(wpName(match)).append(" (").append(match.getBrowserTitle()).append(')');
            throw new MigrationMcpSupport.ToolFailure("'" + ref + "' matches several screens; pass the wpName:" + names);
        }
        throw new MigrationMcpSupport.ToolFailure("'" + ref + "' is not an Excel-importable screen for this user. Call excel_import_targets to see them.");
    }

    /** The wpName of a screen: the definition's canonical name for {@link com.quaneria.bui.wp.o} screens, the class's canonical name otherwise. */
    static String wpName(WPDefinition<?> wp) {
        return wp instanceof com.quaneria.bui.wp.o ? wp.getCanonicalName() : wp.getClass().getCanonicalName();
    }

    /** Screen identification shared by the screen list and the property list. */
    static JsonObject wpJson(WPDefinition<?> wp) {
        JsonObject result = new JsonObject();
        result.add("wpName", wpName(wp));
        MigrationMcpSupport.addIfSet(result, "title", wp.getBrowserTitle());
        if (wp.getItemClass() != null)
            result.add("entityClass", wp.getItemClass().getName());
        // Written only when set. Its presence marks a byLines screen.
        MigrationMcpSupport.addIfSet(result, "groupProperty", ImportTargetScreens.groupProperty(wp));
        return result;
    }

    /**
     * The caption/tag pairs of the enumeration behind a property path of the
     * screen, or null when there is none (also for paths starting with "@").
     */
    static JsonArray enumItems(WPDefinition<?> wp, String propertyPath) {
        // Empty paths, paths starting with "@" and a null screen never produce enum items.
        return enumItems(wp == null || ae.isEmpty(propertyPath) || propertyPath.startsWith("@")
                ? null : ap.b(wp, propertyPath));
    }

    /** The items of a resolved enumeration slist, or null when there is none. */
    static JsonArray enumItems(StringListPlain enumList) {
                // Returns null, not an empty array, for a missing list or when d() is 0, so
                // callers leave the key out.
                if (enumList == null || enumList.d() == 0)
            return null;
        JsonArray items = new JsonArray();
        Iterator<StringListItem> it = enumList.iterator();
        while (it.hasNext()) {
            // Every item must be a StringListItem; any other item type throws ClassCastException.
            StringListItem item = it.next();
            JsonObject entry = new JsonObject();
            entry.add("caption", item.getText());
            entry.add("tag", item.getTag());
            items.add(entry);
        }
        return items;
    }
    /** Compact table representation for list and save responses. */
    static JsonObject templateSummary(ExcelImportTemplate template) {
        JsonObject result = new JsonObject();
        if (template.getReference() != null)
            result.add("reference", template.getReference().longValue());
        MigrationMcpSupport.addIfSet(result, "code", template.getCode());
        MigrationMcpSupport.addIfSet(result, "description", template.getDescription());
        result.add("importType", importTypeName(template.getImportType()));
        WPDefinition<?> wp = TemplateScreen.of(template);
        if (wp != null) {
            result.add("wpName", wpName(wp));
            MigrationMcpSupport.addIfSet(result, "screen", wp.getBrowserTitle());
        } else {
            // the screen is not registered in this client; the class still names the target
            MigrationMcpSupport.addIfSet(result, "entityClass", template.getBeanClass());
            result.add("screen", "(not registered in this client)");
        }
        MigrationMcpSupport.addIfSet(result, "defaultFileName", template.getDefaultFileName());
        return result;
    }

    /**
     * The full model of a template, column by column - enough for an agent to
     * fill an Excel file (column titles) or rewrite the template (all parts).
     */
    static JsonObject templateFull(ExcelImportTemplate template) {
        JsonObject result = templateSummary(template);
        WPDefinition<?> wp = TemplateScreen.of(template);
        MigrationMcpSupport.addIfSet(result, "uniqueKey1", template.getColUniqueKey1());
        MigrationMcpSupport.addIfSet(result, "uniqueKey2", template.getColUniqueKey2());
        MigrationMcpSupport.addIfSet(result, "parentKey", template.getColParentKey());
        // true only when getColOperation() is exactly 1.
        result.add("operationColumn", template.getColOperation() == 1);
        JsonArray columns = new JsonArray();
        List<ExcelImportTemplateColumn> lineList = template.getLines();
        for (int i = 0; i < lineList.size(); i++) {
            ExcelImportTemplateColumn column = lineList.get(i);
            JsonObject entry = new JsonObject();
            // The 0-based position of the column in the template's lines, in list order.
            entry.add("index", i);
            MigrationMcpSupport.addIfSet(entry, "title", column.getColumnTitle());
            MigrationMcpSupport.addIfSet(entry, "propertyPath", column.getPropertyPath());
            entry.add("applyType", applyTypeName(column.getApplyType()));
            entry.add("resolveFailed", resolveFailedName(column.getResolveFailed()));
            MigrationMcpSupport.addIfSet(entry, "enumSlist", column.getEnumSlist());
            // the items are only offered when the column has no explicit enum list
            if (ae.isEmpty(column.getEnumSlist())) {
                JsonArray enumItems = enumItems(wp, column.getPropertyPath());
                if (enumItems != null)
                    entry.add("enumItems", enumItems);
            }
            columns.add(entry);
        }
        result.add("columns", columns);
        MigrationMcpSupport.addIfSet(result, "scriptCode", template.getScriptCode());
        // true only when the compiled script data is present and non-empty.
        result.add("scriptCompiled", template.getScriptData() != null && template.getScriptData().length > 0);
        return result;
    }

    // -------------------------------------------------------------------------
    // ApplyType
    // -------------------------------------------------------------------------

    static String applyTypeName(int applyType) {
        // Any unlisted number, including an out-of-range one, is shown as "apply".
        switch (applyType) {
        case 1: return "insertOnly";
        case 2: return "updateOnly";
        case 10: return "ignore";
        default: return "apply";
        }
    }

    /**
     * Parses an ApplyType from its wire name or its number. Null resolves to
     * apply (0).
     */
    static int parseApplyType(JsonValue value) throws MigrationMcpSupport.ToolFailure {
        if (value == null || value.isNull())
            return 0;
        // A number is taken as-is without a range check. 5 is accepted and later shown as "apply".
        if (value.isNumber())
            return wholeNumber(value, "applyType");
        // Names are trimmed and case-insensitive. Other JSON values such as true fall through
        // toString() to the unknown-name failure.
        String name = value.isString() ? value.asString().trim().toLowerCase(Locale.ROOT) : value.toString();
        switch (name) {
        case "apply": return 0;
        case "insertonly": return 1;
        case "updateonly": return 2;
        case "ignore": return 10;
        default:
            throw new MigrationMcpSupport.ToolFailure("Unknown applyType '" + name
                    + "'; use apply, insertOnly, updateOnly or ignore.");
        }
    }

    // -------------------------------------------------------------------------
    // ResolveFailedType
    // -------------------------------------------------------------------------

    static String resolveFailedName(int resolveFailed) {
        // Any unlisted number is shown as "error".
        switch (resolveFailed) {
        case 1: return "warn";
        case 10: return "ignore";
        default: return "error";
        }
    }

    /** Parses a ResolveFailedType from its wire name or its number. Null resolves to error (0). */
    static int parseResolveFailed(JsonValue value) throws MigrationMcpSupport.ToolFailure {
        if (value == null || value.isNull())
            return 0;
        // A number is taken as-is without a range check. 7 is accepted and later shown as "error".
        if (value.isNumber())
            return wholeNumber(value, "resolveFailed");
        String name = value.isString() ? value.asString().trim().toLowerCase(Locale.ROOT) : value.toString();
        switch (name) {
        case "error": return 0;
        case "warn": return 1;
        case "ignore": return 10;
        default:
            throw new MigrationMcpSupport.ToolFailure("Unknown resolveFailed '" + name
                    + "'; use error, warn or ignore.");
        }
    }

    /** A JSON number that must be a whole int; anything else fails with the tool's error text. */
    private static int wholeNumber(JsonValue value, String name) throws MigrationMcpSupport.ToolFailure {
        double number = value.asDouble();
        if (number != Math.rint(number) || Math.abs(number) > Integer.MAX_VALUE)
            throw new MigrationMcpSupport.ToolFailure("'" + name + "' must be a name or a whole number, not " + value + ".");
        return (int) number;
    }

    // -------------------------------------------------------------------------
    // Schema parts
    // -------------------------------------------------------------------------

    static JsonObject templateProp() {
        return MigrationMcpSupport.schemaProp("string", "Template code or numeric reference (from excel_template_list).");
    }

}
