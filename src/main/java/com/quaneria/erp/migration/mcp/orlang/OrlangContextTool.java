/*
 * Collects the authoring context for one Orlang script target into a single JSON object. call
 * turns the include argument into a lowercase section set and clamps the dump options. It then
 * resolves the target inside SwtUi.sync, where a WP event also gets its model and current text and
 * an editor target gets its unsaved text. After that, each requested section is added
 * independently: the scope dump from the target's environment, bean properties, the other events'
 * scripts, the current text, and reference documents loaded as resources. A target that fails to
 * resolve returns an error result before any section is built.
 */
package com.quaneria.erp.migration.mcp.orlang;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.base.string.ae;
import com.quaneria.common.customization.WorkProductFormEventEntry;
import com.quaneria.common.customization.WorkProductFormEventModel;
import com.quaneria.erp.migration.mcp.McpReferenceDocs;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.orlang.scope.l;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * orlang_context: everything an Orlang authoring step needs, fetched in one call: the calling scope (what is
 * in scope and its types), the bean's properties, the scripts of the sibling events, the current text, and the
 * language reference. Target arguments: {editorId} | {beanClass, event}.
 *
 * {@code include} restricts the output (scope, bean, events, script, reference, creatableTypes
 * (default off)).
 */
@Keep
@KeepClassMembers
public class OrlangContextTool implements McpTool {

    /**
     * Default sections when include is absent or empty; creatableTypes is not among them, so it
     * appears only when listed explicitly.
     */
    private static final String[] ALL_SECTIONS = {"scope", "bean", "events", "script", "reference"};

    @Override
    public String getName() {
        return "orlang_context";
    }

    @Override
    public String getDescription() {
        return "Return the full authoring context for one Orlang script in a single call: the surrounding function "
                + "(the script is its body; e.g. onPropertyChange(ctx)), every variable in scope (ctx, StringUtil, "
                + "DateUtil, MathUtil, ...) with the properties and methods of their types, the Lib.* libraries with "
                + "their functions, $C/$P/$V/$F names, the bean's properties with captions and coded-value lists "
                + "(for WP customizations, e.g. FinParty), the scripts already written for the other events, the "
                + "current text, and the Orlang language reference (plus the customization reference for WP events). "
                + "Target: an open editor (editorId, or the focused one), or a WP form event via beanClass + event "
                + "- which also works with nothing open. Use 'include' to fetch only some sections on later calls "
                + "(scope, bean, events, script, reference).";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject properties = new JsonObject();
        properties.add("editorId", prop("string", "Editor to describe, from orlang_focus. Omit for the focused one."));
        properties.add("beanClass", prop("string", "WP customization bean, simple or canonical name (e.g. 'FinParty')."));
        properties.add("collection", prop("string", "Record type code (e.g. 'arac'): its open onDefineSchema script editor."));
        properties.add("menu", prop("string", "Menu extension id (e.g. 'filo'): its open onBuildMenu script editor."));
        properties.add("event", prop("string", "WP form event: method name ('onPropertyChange', 'onSave', 'onEditorInitialize', 'onValidate', 'onConfigureListing', ...) or its numeric code."));
        JsonObject include = prop("array", "Sections to return (default all except creatableTypes): "
                + "scope, bean, events, script, reference, creatableTypes.");
        JsonObject item = new JsonObject();
        item.add("type", "string");
        include.add("items", item);
        properties.add("include", include);
        properties.add("beanDepth", prop("integer", "Bean property nesting depth into associations (default 1, max 3)."));
        properties.add("maxMembersPerType", prop("integer", "Cap on members listed per type (default 150)."));
        JsonObject schema = new JsonObject();
        schema.add("type", "object");
        schema.add("properties", properties);
        schema.add("additionalProperties", false);
        return schema;
    }

    /**
     * Builds a schema property object; OrlangDescribeTypeTool reuses it for its own schema.
     */
    static JsonObject prop(String type, String description) {
        JsonObject property = new JsonObject();
        property.add("type", type);
        property.add("description", description);
        return property;
    }

    @Override
    public McpToolResult call(JsonObject arguments) throws Exception {
        Set<String> include = sections(arguments);
        OrlangEnvironmentDumper.Options options = new OrlangEnvironmentDumper.Options();
        // Clamped to 1..3: a beanDepth of 5 becomes 3, and 0 or a negative value becomes 1.
        options.BeanDepth = Math.max(1, Math.min(3, MigrationMcpSupport.optInt(arguments, "beanDepth", 1)));
        // Only a lower bound of 10 applies: 4 becomes 10, while 1000 stays 1000.
        options.MaxMembersPerType = Math.max(10, MigrationMcpSupport.optInt(arguments, "maxMembersPerType", 150));
        // Checked in lowercase because sections() lowercases every entry, so 'creatableTypes' from
        // the caller matches.
        options.IncludeCreatableTypes = include.contains("creatabletypes");

        String[] error = new String[1];
        OrlangTarget[] target = new OrlangTarget[1];
        String[] currentText = new String[1];
        WorkProductFormEventModel[] model = new WorkProductFormEventModel[1];
        SwtUi.sync(() -> {
            try {
                target[0] = OrlangMcpSupport.resolveTarget(arguments);
                // A WP event target's text comes from its open dialog or window, else scriptNote.
                if (target[0].isWpEvent()) {
                    // The model is kept so eventsJson can list the other events' scripts after the
                    // UI block.
                    model[0] = OrlangMcpSupport.readModelCopy(target[0].BeanClass);
                    currentText[0] = target[0].readScript();
                } else if (target[0].Editor != null) {
                    // the editor's current, possibly unsaved, text
                    currentText[0] = target[0].Editor.Editor.getScript();
                }
            } catch (MigrationMcpSupport.ToolFailure f) {
                error[0] = f.getMessage();
            }
        });
        if (error[0] != null) {
            return McpToolResult.error(error[0]);
        }

        OrlangTarget t = target[0];
        JsonObject result = new JsonObject();
        result.add("target", t.describe());

        // The environment is looked up once here; a null scope still lets the other sections be
        // returned.
        l envScope = t.environment();
        if (include.contains("scope")) {
            if (envScope == null) {
                result.add("scope", "The editor has no scripting scope yet.");
            } else {
                result.add("scope", OrlangEnvironmentDumper.dump(envScope, null, options));
            }
        }

        // Skipped when the target has no bean class, even if 'bean' was requested.
        if (include.contains("bean") && t.BeanClass != null) {
            result.add("bean", OrlangEnvironmentDumper.beanProperties(t.BeanClass, options));
            result.add("beanNote", "In a WP event the bean is ctx.getBean() (typed as this class). "
                    + "Coded fields (enumItems) are ints: compare with the numeric code, not the caption.");
        }

        // Only WP event targets get an events list; for other targets the section is left out
        // without a note.
        if (include.contains("events") && t.isWpEvent()) {
            result.add("events", eventsJson(t, model[0]));
        }

        if (include.contains("script")) {
            // A null text means the UI block produced none, so a note replaces the script key
            // instead of an empty string.
            if (currentText[0] != null) {
                result.add("script", currentText[0]);
            } else {
                result.add("scriptNote", "Nothing is open for this event, so its current text is not available.");
            }
        }

        if (include.contains("reference")) {
            JsonObject reference = new JsonObject();
            addDoc(reference, "orlang", "orlang-llm-reference.md");
            if (t.isWpEvent()) {
                addDoc(reference, "customization", "customization-llm-reference.md");
            }
            // Because && binds tighter than ||, the client-extensions document is added either for
            // an editor with a collection or menu dialog, or for a WP event whose EventType is 16.
            if (t.Editor != null && (t.Editor.CollectionDialog != null || t.Editor.MenuDialog != null)
                    || t.isWpEvent() && t.EventType == 16) {
                addDoc(reference, "clientExtensions", "client-extensions-llm-reference.md");
            }
            result.add("reference", reference);
        }

        result.add("nextSteps", "Write the script, then orlang_set_script and orlang_compile; "
                + "fix the reported diagnostics and repeat. Nothing is saved until the user presses OK/Save.");
        return McpToolResult.text(result.toString());
    }

    /**
     * Lists each model entry with its name, code, caption, signature and return type, marking the
     * target event with current:true. A null model is replaced by a freshly constructed one, and
     * because the script check needs the original model, no scripts are included then.
     */
    private static JsonArray eventsJson(OrlangTarget t, WorkProductFormEventModel model) {
        JsonArray events = new JsonArray();
        WorkProductFormEventModel shown = model != null ? model : new WorkProductFormEventModel();
        Iterator<WorkProductFormEventEntry> i = shown.iterator();
        while (i.hasNext()) {
            WorkProductFormEventEntry entry = i.next();
            JsonObject event = new JsonObject();
            event.add("event", entry.c());
            event.add("code", entry.getType());
            MigrationMcpSupport.addIfSet(event, "caption", entry.b());
            MigrationMcpSupport.addIfSet(event, "signature", entry.a(t.BeanClass, true));
            Class<?> returnType = entry.getReturnType();
            // A null return type is reported as void.
            event.add("returns", returnType != null ? returnType.getSimpleName() : "void");
            if (entry.getType() == t.EventType) {
                event.add("current", true);
            }
            // The target's own script is left out because the script section carries its current
            // text; empty scripts are skipped as well.
            if (model != null && !ae.isEmpty(entry.getScriptCode()) && entry.getType() != t.EventType) {
                event.add("script", entry.getScriptCode());
            }
            events.add(event);
        }
        return events;
    }

    /**
     * A resource that loads as null leaves the key out rather than adding an empty value.
     */
    private static void addDoc(JsonObject reference, String key, String resource) {
        String text = McpReferenceDocs.load(resource);
        if (text != null) {
            reference.add(key, text);
        }
    }

    /**
     * Null arguments, a missing include, a non-array value or an empty array all fall back to
     * ALL_SECTIONS. Otherwise only string elements count, each trimmed and lowercased with the
     * English locale, so [' Scope', 'BEAN', 3] gives {scope, bean}. An array of only non-strings
     * yields an empty set, which leaves just target and nextSteps in the result.
     */
    private static Set<String> sections(JsonObject arguments) {
        Set<String> include = new HashSet<String>();
        JsonValue supplied = arguments == null ? null : arguments.get("include");
        if (supplied != null && supplied.isArray() && supplied.asArray().size() > 0) {
            for (JsonValue value : supplied.asArray()) {
                if (value.isString()) {
                    include.add(value.asString().trim().toLowerCase(java.util.Locale.ENGLISH));
                }
            }
        } else {
            for (String section : ALL_SECTIONS) {
                include.add(section);
            }
        }
        return include;
    }
}
