/*
 * Answers one MCP call in one of two ways: it lists the screens a user may import into, or it
 * lists the importable properties of one screen. call reads the shared arguments importType,
 * filter and limit, then branches on whether wp is given. Both listings count every entry that
 * passes the filter but add at most limit entries to the response, so matched can exceed returned.
 * A ToolFailure thrown while parsing arguments or resolving the screen is turned into an error
 * result instead of escaping.
 */
package com.quaneria.erp.migration.mcp.excel;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.interfaces.IDataObject;
import com.quaneria.base.string.ae;
import com.quaneria.bui.wp.ServerWPDefinition;
import com.quaneria.erp.migration.editor.LineCollectionPaths;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.orlang.model.bf;
import com.quaneria.orlang.model.bg;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.workbench.wp.WPDefinition;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * {@code excel_import_targets}: discovers what an Excel import template can
 * target. Two modes, selected by {@code wp}:
 * <ul>
 * <li>without {@code wp}: the screens this user could import into, each
 * identified by its {@code wpName}; {@code groupProperty} marks byLines
 * screens, which group rows into one record with lines, instead of one
 * record per row like regular screens;</li>
 * <li>with {@code wp}: that screen's importable properties - path, caption,
 * type, reference flag and, for enumerations, their items. {@code parent}
 * lists a reference property's own properties as nested paths such as
 * {@code unit.code}; a reference column takes the referenced record's code
 * (resolved on the server).</li>
 * </ul>
 */
@Keep
@KeepClassMembers
public class ExcelImportTargetsTool implements McpTool {

    /**
     * Applies when no limit argument is given; MAX_LIMIT caps any larger request.
     */
    private static final int DEFAULT_LIMIT = 200;
    private static final int MAX_LIMIT = 1000;

    @Override
    public String getName() {
        return "excel_import_targets";
    }

    @Override
    public String getDescription() {
        return "Discover what an Excel import template can target. Without 'wp': the screens this user "
        		+ "may import into {wpName, title, entityClass, groupProperty, importType} - regular screens "
        		+ "take one record per row, byLines screens (groupProperty set) group rows into one record "
        		+ "with lines. With 'wp': that screen's importable properties {path, caption, type, "
        		+ "reference, enumItems}; a reference column takes the referenced record's code (resolved "
        		+ "on the server), and 'parent' lists a reference's own properties as nested paths (e.g. "
        		+ "parent='unit' gives 'unit.code'). Use the paths as excel_template_save columns.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        props.add("wp", MigrationMcpSupport.schemaProp("string", "Screen to describe: wpName, entity class (full or simple) or exact screen title."));
        props.add("parent", MigrationMcpSupport.schemaProp("string", "With 'wp': a reference property path whose own properties to list as nested paths."));
        props.add("importType", MigrationMcpSupport.schemaProp("string", "regular or byLines; default both."));
        props.add("filter", MigrationMcpSupport.schemaProp("string", "Substring of title, wpName or entity class (screens) or of path/caption (properties)."));
        props.add("limit", MigrationMcpSupport.schemaProp("integer", "Maximum entries (default " + DEFAULT_LIMIT + ", max " + MAX_LIMIT + ")."));
        return MigrationMcpSupport.objectSchema(props);
    }

    @Override
    public McpToolResult call(JsonObject args) throws Exception {
        try {
            // An absent importType gives -1, which means both regular (0) and byLines (2); an
            // unknown name throws ToolFailure, which the catch below turns into an error result.
            int importType = ExcelMcpSupport.parseImportType(MigrationMcpSupport.optString(args, "importType"));
            String filter = MigrationMcpSupport.optString(args, "filter");
            // Lowercased once with Locale.ROOT so that contains can match case-insensitively
            // without locale-specific case rules.
            String filterLower = filter != null ? filter.toLowerCase(Locale.ROOT) : null;
            // Clamped to the range 1 to 1000: 0 or a negative value becomes 1, 5000 becomes 1000,
            // and an absent value gives 200.
            int limit = Math.max(1, Math.min(MigrationMcpSupport.optInt(args, "limit", DEFAULT_LIMIT), MAX_LIMIT));

            String wpRef = MigrationMcpSupport.optString(args, "wp");
            // resolveTargetWP throws ToolFailure when wp matches no screen or several screens, and
            // importType narrows the candidates it checks.
            JsonObject result = wpRef == null
                    ? listScreens(importType, filterLower, limit)
                    : listProperties(ExcelMcpSupport.resolveTargetWP(wpRef, importType),
                    MigrationMcpSupport.optString(args, "parent"), filterLower, limit);
            return McpToolResult.text(result.toString());
        } catch (MigrationMcpSupport.ToolFailure failure) {
            return McpToolResult.error(failure.getMessage());
        }
    }

    private static JsonObject listScreens(int importType, String filterLower, int limit) {
        JsonArray screens = new JsonArray();
        int matched = 0;
        // The value -1 walks only types 0 and 2, so features (1) screens are listed only when that
        // type is asked for explicitly; a screen returned for both types is listed twice.
        for (int type : importType >= 0 ? new int[]{importType} : new int[]{0, 2}) {
            for (WPDefinition wp : ExcelMcpSupport.importableWPs(type)) {
                JsonObject screen = ExcelMcpSupport.wpJson(wp);
                // A screen passes when its title, wpName or entity class name contains the filter;
                // a null item class simply never matches.
                if (filterLower != null && !contains(wp.getBrowserTitle(), filterLower)
                        && !contains(ExcelMcpSupport.wpName(wp), filterLower)
                        && !contains(wp.getItemClass() != null ? wp.getItemClass().getName() : null, filterLower))
                    continue;
                // Counting goes on past the limit, so matched reports every hit, not just those
                // returned.
                matched++;
                if (screens.size() >= limit)
                    continue;
                // Each entry carries its own importType because one pass can cover two types.
                screen.add("importType", ExcelMcpSupport.importTypeName(type));
                screens.add(screen);
            }
        }
        JsonObject result = new JsonObject();
        result.add("matched", matched);
        result.add("returned", screens.size());
        result.add("screens", screens);
        return result;
    }

    private static JsonObject listProperties(WPDefinition<?> wp, String parent, String filterLower, int limit) throws Exception {
        bg browser = new bg((ServerWPDefinition)wp);
        List<bf> props;
        if (parent == null) {
            browser.a(new LineCollectionPaths(wp).addTo(new HashSet<>()));
            props = browser.a((String) null, (Predicate) null);
        } else {
            bf refProp = browser.a(parent);
            // parent must name a property whose type implements IDataObject; a missing property, a
            // null type or a non-reference type fails with a message naming the screen.
            if (refProp == null || refProp.e == null || !IDataObject.class.isAssignableFrom(refProp.e))
                throw new MigrationMcpSupport.ToolFailure("'" + parent + "' is not a reference property of "
                        + wp.getBrowserTitle() + ".");
            bg refBrowser = new bg(refProp.e);
            String prefix = parent + '.';
            // Nested paths get the parent plus a dot as prefix, so parent "unit" gives
            // "unit.code". Properties with no type, collection properties and array properties are
            // left out.
            props = refBrowser.a(prefix, p -> p.e != null
                    && !Collection.class.isAssignableFrom(p.e) && !p.e.isArray());
            refBrowser.a(refProp.g, props);
        }

        // Sorted with the natural ordering of bf before filtering, so the limit keeps the first
        // entries in that order.
        bf[] arr = props.toArray(new bf[props.size()]);
        Arrays.sort(arr);

        JsonArray propertyArr = new JsonArray();
        int matched = 0;
        for (bf p : arr) {
            // The filter is matched against the values emitted below as path and caption.
            if (filterLower != null && !contains(p.c, filterLower) && !contains(p.g, filterLower))
                continue;
            matched++;
            if (propertyArr.size() >= limit)
                continue;
            JsonObject property = new JsonObject();
            property.add("path", p.c);
            MigrationMcpSupport.addIfSet(property, "caption", p.g);
            if (p.e != null) {
                property.add("type", p.e.getSimpleName());
                // Only types implementing IDataObject are flagged as references; other types
                // report just their simple class name.
                if (IDataObject.class.isAssignableFrom(p.e))
                    property.add("reference", true);
            }
            // Looked up on the screen with the full path, so nested paths from parent are resolved
            // against the screen as well; paths starting with "@" give no items.
            JsonArray enumItems = ExcelMcpSupport.enumItems(wp, p.c);
            if (enumItems != null)
                property.add("enumItems", enumItems);
            propertyArr.add(property);
        }

        JsonObject result = ExcelMcpSupport.wpJson(wp);
        // parent is echoed only when it is non-empty, so a plain property listing has no parent
        // field.
        if (!ae.isEmpty(parent))
            result.add("parent", parent);
        result.add("matched", matched);
        result.add("returned", propertyArr.size());
        result.add("properties", propertyArr);
        return result;
    }

    private static boolean contains(String value, String filterLower) {
        // Null or empty values never match; filterLower must already be lowercased for the
        // comparison to ignore case.
        return !ae.isEmpty(value) && value.toLowerCase(Locale.ROOT).contains(filterLower);
    }
}
