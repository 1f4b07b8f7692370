/*
 * Compiles an Orlang script for one resolved target and returns a JSON report whose success flag
 * and diagnostics describe the compile, so a failed compile is still a normal text result. call
 * first resolves the target through SwtUi.sync. For a WP form event it reads the bean's model and,
 * when a draft is given, puts the draft into that event's entry; an editor target without a draft
 * is compiled right there by compileInEditor. The remaining cases run after the sync returns:
 * other targets go to compileDraft, and WP events are compiled as a whole model by
 * WpEventCompiler, after which an open dialog gets markers when no draft was given.
 */
package com.quaneria.erp.migration.mcp.orlang;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.string.ae;
import com.quaneria.common.customization.WorkProductFormEventEntry;
import com.quaneria.common.customization.WorkProductFormEventModel;
import com.quaneria.erp.migration.mcp.MigrationHeadlessCompiler;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.orlang.b.b;
import com.quaneria.orlang.b.e;
import com.quaneria.orlang.b.p;
import com.quaneria.orlang.base.ScriptEditorComposite;
import com.quaneria.orlang.base.y;
import com.quaneria.orlang.scope.l;
import com.quaneria.orlang.scope.v;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;
import com.quaneria.workbench.customization.j;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * orlang_compile: compiles the text in the client, or a draft passed as 'script', and reports the diagnostics.
 *
 * Compile failures are a result, not an exception: the tool itself succeeded; the result says
 * {@code success:false} and lists the diagnostics.
 */
@Keep
@KeepClassMembers
public class OrlangCompileTool implements McpTool {

    @Override
    public String getName() {
        return "orlang_compile";
    }

    @Override
    public String getDescription() {
        return "Compile an Orlang script and return diagnostics {phase, severity, line, column, message}; line/column are 1-based/0-based positions in the script text. For a WP form event (beanClass + event, or its open dialog) the WHOLE customization is compiled the way Save does - every event is parsed in its own scope, then the generated Java class is compiled - with 'phase' naming the event; errors in generated Java carry 'generatedJava' instead of a script position. For any other editor its own compiler runs. The text compiled is what is in the client (after orlang_set_script); pass 'script' to check a draft without writing it. Problems are also shown as markers in an open editor. Nothing is saved.";
    }

    @Override
    public JsonObject getInputSchema() {
        return OrlangSetScriptTool.targetSchema("Optional draft to compile instead of the text in the client; nothing is written.");
    }

    @Override
    public McpToolResult call(JsonObject arguments) throws Exception {
        String script = MigrationMcpSupport.rawString(arguments, "script");
        // One-element arrays carry values out of the lambda, whose captured locals must be
        // effectively final; they are read only after SwtUi.sync returns.
        String[] error = new String[1];
        OrlangTarget[] target = new OrlangTarget[1];
        WorkProductFormEventModel[] model = new WorkProductFormEventModel[1];
        JsonObject[] result = new JsonObject[1];
        SwtUi.sync(() -> {
            try {
                target[0] = OrlangMcpSupport.resolveTarget(arguments);
                if (target[0].isWpEvent()) {
                    model[0] = OrlangMcpSupport.readModelCopy(target[0].BeanClass);
                    if (script != null) {
                        // The draft replaces the script of this event's entry in the model from
                        // readModelCopy, and that model is what WpEventCompiler compiles further
                        // down, so the other events keep their stored text.
                        WorkProductFormEventEntry draftEntry = model[0].a(target[0].EventType);
                        // If no entry comes back for this event type, the draft has no place in the
                        // customization and the call fails rather than compile the stored text.
                        if (draftEntry != null) {
                            draftEntry.setScriptCode(script);
                        } else {
                            throw new MigrationMcpSupport.ToolFailure("The customization has no entry for event "
                                    + OrlangMcpSupport.eventMethodName(target[0].EventType) + ", so the draft cannot be compiled.");
                        }
                    }
                } else if (script == null && target[0].Editor != null) {
                    // Only a non-WP target with an editor and no draft is compiled inside the UI
                    // block; its result short-circuits the rest of call.
                    result[0] = compileInEditor(target[0]);
                }
            } catch (MigrationMcpSupport.ToolFailure f) {
                error[0] = f.getMessage();
            }
        });
        // A failure caught as ToolFailure, including a missing entry for a draft, becomes an error
        // result; compile problems never take this path.
        if (error[0] != null) {
            return McpToolResult.error(error[0]);
        }
        if (result[0] != null) {
            return McpToolResult.text(result[0].toString()); // compiled by the editor on the UI thread
        }

        // Reaching here with a non-WP target means a draft was given or no editor is attached, so
        // compileDraft handles it.
        OrlangTarget t = target[0];
        if (!t.isWpEvent()) {
            return McpToolResult.text(compileDraft(t, script).toString());
        }

        JsonObject response = t.describe();
        JsonArray diagnostics = new JsonArray();
        // Every event of the model is compiled together; ok is the returned flag, and diagnostics
        // are appended into the array passed in.
        boolean ok = WpEventCompiler.compile(t.BeanClass, model[0], diagnostics);
        response.add("mode", "wpCustomization");
        // Tells the caller whether the draft or the stored text at the target's location was
        // compiled.
        response.add("compiledText", script != null ? "draft" : t.location());
        response.add("success", ok);
        response.add("diagnostics", diagnostics);
        response.add("note", ok
                ? "Compiles. The user saves in the customization window (Save compiles and stores it)."
                : "Fix the diagnostics; 'phase' names the event they belong to.");

        j dialog = t.Dialog; // highlight in the open window
        // Markers are shown only when no draft was given, because the open dialog holds the stored
        // text rather than the draft; the current event's script is parsed again for them, and an
        // absent entry or empty script yields an empty array.
        if (script == null && dialog != null) {
            WorkProductFormEventEntry entry = model[0].a(t.EventType);
            v[] scope = entry != null && !ae.isEmpty(entry.getScriptCode())
                    ? WpEventCompiler.parse(t.BeanClass, t.EventType, entry.getScriptCode()) : new v[0];
            // The dialog is updated inside SwtUi.sync, like the first block, while the parse above
            // runs outside it.
            SwtUi.sync(() -> {
                dialog.markCompileResult(scope);
            });
        }
        return McpToolResult.text(response.toString());
    }

    /**
     * Builds with the editor's own compiler and maps the outcome to three cases: diagnostics from
     * the nested result, an error when the build returned nothing, and an empty flag when a build
     * result has no nested result.
     */
    private static JsonObject compileInEditor(OrlangTarget t) {
        ScriptEditorComposite editor = t.Editor.Editor;
        JsonObject response = t.describe();
        response.add("mode", "editor");
        JsonArray diagnostics = new JsonArray();
        try {
            // Which of the two build calls runs depends on the editor's l() check.
            y buildResult = editor.l() ? editor.b(true) : editor.b(null, true);
            e javaResult = buildResult == null ? null : buildResult.b();
            if (javaResult != null) {
                MigrationMcpSupport.collectDiagnostics(diagnostics, "script", javaResult.b());
            } else if (buildResult == null) {
                // no build result at all: never report success
                MigrationMcpSupport.addDiagnostic(diagnostics, "script", "ERROR", null,
                        "Compilation produced no result.");
            } else {
                // an empty script compiles trivially
                response.add("empty", true);
            }
        } catch (Exception e) {
            // An exception from the build becomes an ERROR diagnostic, so the response is still
            // returned with success false.
            MigrationMcpSupport.addDiagnostic(diagnostics, "script", "ERROR", null,
                    MigrationMcpSupport.messageOf(e));
        }
        // success is derived only from the collected diagnostics, not from which branch ran.
        response.add("success", !MigrationMcpSupport.hasErrorDiagnostic(diagnostics));
        response.add("diagnostics", diagnostics);
        return response;
    }

    /**
     * Compiles the given text against the target's environment scope without writing it into any
     * editor; javaCompiled tells whether the Java stage produced a unit.
     */
    private static JsonObject compileDraft(OrlangTarget t, String script) {
        JsonObject response = t.describe();
        response.add("mode", "draft");
        JsonArray diagnostics = new JsonArray();
        l envScope = t.environment();
        if (envScope == null) {
            MigrationMcpSupport.addDiagnostic(diagnostics, "script", "ERROR", null, "The editor has no scripting scope.");
        } else if (t.Editor.Editor.l()) {
            b unit = p.b(envScope, script); // parses only
            if (unit != null) {
                MigrationMcpSupport.collectDiagnostics(diagnostics, "script", unit.b().toArray(new v[0]));
            }
            response.add("javaCompiled", false);
        } else {
            // Otherwise the headless compiler runs, and javaCompiled is true only when it produced
            // a Java unit.
            MigrationHeadlessCompiler.Outcome outcome = MigrationHeadlessCompiler.compile(envScope, null, script);
            MigrationMcpSupport.collectDiagnostics(diagnostics, "script", outcome.problems);
            response.add("javaCompiled", outcome.javaUnit != null);
        }
        response.add("success", !MigrationMcpSupport.hasErrorDiagnostic(diagnostics));
        response.add("diagnostics", diagnostics);
        return response;
    }
}
