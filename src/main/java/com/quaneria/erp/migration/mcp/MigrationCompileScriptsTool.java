/*
 * Compiles the parse, resolve and build scripts of one mapping and reports the diagnostics as
 * JSON. call checks the arguments and finds the project window. All project and dialog access then
 * happens inside one SwtUi.sync task, which finds the mapping and picks a path:
 * compileThroughEditors when a live editor dialog exists for that mapping, compileHeadless
 * otherwise. Both paths run parse, resolve and build in that order, pass each phase the previous
 * phase's result and stop at the first failure. Both fill the same result keys: mode, success,
 * bytecodeProduced, diagnostics and note.
 */
package com.quaneria.erp.migration.mcp;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.util.ae;
import com.quaneria.erp.migration.model.MigrationMapping;
import com.quaneria.erp.migration.model.MigrationScriptData;
import com.quaneria.erp.migration.script.MigrationScriptEnvironmentBuildBean;
import com.quaneria.erp.migration.script.MigrationScriptEnvironmentResolve;
import com.quaneria.erp.migration.ui.MigrationMappingDialog;
import com.quaneria.erp.migration.ui.MigrationProjectWindow;
import com.quaneria.orlang.b.e;
import com.quaneria.orlang.base.ScriptEditorComposite;
import com.quaneria.orlang.base.y;
import com.quaneria.orlang.java.d;
import com.quaneria.orlang.scope.v;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class MigrationCompileScriptsTool implements McpTool
{
    @Override
    public String getName()
    {
        return "migration_compile_scripts";
    }

    @Override
    public String getDescription()
    {
        // This text is what the client reads to decide how to use the tool, so it must stay in
        // step with the two compile paths and the phase chaining below.
        return "Compile the parse, resolve and build Orlang scripts of one mapping to bytecode and return "
                + "the diagnostics (phase, severity, line, column, message). Identify the mapping with 'index' "
                + "or 'wpName'. The mapping editor does NOT need to be open: with it open the compile runs through "
                + "its editors so the user sees the markers, and without it the same compile runs headlessly against "
                + "the project. Either way the bytecode is stored on the mapping, which is required before the "
                + "project can be executed because the Orkestra server never compiles. Compilation is cumulative: "
                + "resolve builds on parse and build builds on resolve, so an error in an earlier phase stops the "
                + "later ones. Call this after every migration_set_mapping that changed a script.";
    }

    @Override
    public JsonObject getInputSchema()
    {
        // Neither property is marked required in the schema; call itself rejects a request that
        // supplies neither of them.
        JsonObject index = new JsonObject();
        index.add("type", "integer");
        index.add("description", "Zero-based position of the mapping, from migration_project_info.");

        JsonObject wpName = new JsonObject();
        wpName.add("type", "string");
        wpName.add("description", "Target workbench page class, e.g. 'com.quaneria.erp.deposit.wp.WPFinParty'.");

        JsonObject properties = new JsonObject();
        properties.add("index", index);
        properties.add("wpName", wpName);

        JsonObject schema = new JsonObject();
        schema.add("type", "object");
        schema.add("properties", properties);
        // Declares that no arguments other than index and wpName are accepted.
        schema.add("additionalProperties", false);
        return schema;
    }

    @Override
    @SuppressWarnings("unchecked")
    public McpToolResult call(JsonObject a_Args) throws Exception
    {
        // -1 marks the index as absent, so a negative index counts as missing too; for example
        // index -3 with no wpName returns the "Provide either" error.
        final int index = MigrationMcpSupport.optInt(a_Args, "index", -1);
        final String wpName = MigrationMcpSupport.optString(a_Args, "wpName");
        if (index < 0 && wpName == null)
            return McpToolResult.error("Provide either 'index' or 'wpName' to identify the mapping.");

        final MigrationProjectWindow projectWindow;
        try
        {
            // The window is resolved before the UI task runs; a ToolFailure becomes an error
            // result without touching the UI.
            projectWindow = MigrationMcpSupport.requireProjectWindow();
        }
        catch (MigrationMcpSupport.ToolFailure failure)
        {
            return McpToolResult.error(failure.getMessage());
        }

        // The anonymous task can only return the payload, so an error message is passed out
        // through this one-element array; when it is set, the payload is null.
        final String[] failure = new String[1];
        JsonObject payload = (JsonObject) SwtUi.sync(new SwtUi.Task()
        {
            @Override
            public JsonObject run()
            {
                // The project is checked again inside the task because the window can lose its
                // project after requireProjectWindow returned.
                if (projectWindow.getProject() == null)
                {
                    failure[0] = MigrationProjectWindow.NO_PROJECT_MESSAGE;
                    return null;
                }
                List<MigrationMapping> mappings = projectWindow.getProject().Mappings;
                MigrationMapping mapping;
                try
                {
                    mapping = MigrationMcpSupport.findMapping(mappings, index, wpName);
                }
                catch (MigrationMcpSupport.ToolFailure tf)
                {
                    failure[0] = tf.getMessage();
                    return null;
                }

                // A dialog that is missing or already disposed sends the compile down the headless
                // path.
                MigrationMappingDialog editors = projectWindow.getEditorDialog(mapping);
                JsonObject result = new JsonObject();
                String mappingWpName = mapping.getWPName();
                // An empty string keeps the wpName key present even when the mapping has no name.
                result.add("wpName", (mappingWpName != null) ? mappingWpName : "");
                // The editor path compiles into the dialog's working copy, so the project mapping
                // stays unchanged until the user confirms; the headless path writes straight onto
                // the project mapping.
                if (editors != null && !editors.isDisposed())
                    compileThroughEditors(result, editors, editors.getWorkingCopy());
                else
                    compileHeadless(result, mapping);
                return result;
            }
        });

        // The failure is checked first because the payload is null whenever failure[0] is set.
        if (failure[0] != null)
            return McpToolResult.error(failure[0]);
        return McpToolResult.text(payload.toString());
    }

    /**
     * Compiles through a mapping editor's script editors, so the diagnostics are
     * also rendered as markers the user can see.
     */
    @SuppressWarnings("unchecked")
    private static void compileThroughEditors(JsonObject a_Result, MigrationMappingDialog a_Editors, MigrationMapping a_Mapping)
    {
        a_Result.add("mode", "fullCompile");
        // Bytecode counts as produced only when a phase stored new bytes on the working copy.
        MigrationScriptData[] scripts = { a_Mapping.getParseScript(), a_Mapping.getResolveScript(), a_Mapping.getBuildScript() };
        // Produced bytes are detected by reference comparison: a phase counts only if it replaced
        // the array, even when the new bytes equal the old ones.
        byte[][] bytesBefore = { scripts[0].ClassBytes, scripts[1].ClassBytes, scripts[2].ClassBytes };

        JsonArray diagnostics = new JsonArray();
        // Each phase receives the previous phase's y; null before parse tells compilePhase to use
        // editor.b instead of editor.a.
        y scriptlet = null;
        boolean ok = true;

        // Tabs 0, 1 and 2 select the parse, resolve and build editors; scriptCode in
        // MigrationGetMappingTool uses the same numbering.
        scriptlet = compilePhase(a_Editors, 0, scriptlet, "parse", diagnostics,
                a_Mapping.getParseScript());
        ok = (scriptlet != null);

        // A later phase runs only when the one before returned non-null. If resolve fails, build
        // is never attempted and the diagnostics hold only parse and resolve entries.
        if (ok)
        {
            scriptlet = compilePhase(a_Editors, 1, scriptlet, "resolve", diagnostics,
                    a_Mapping.getResolveScript());
            ok = (scriptlet != null);
        }

        if (ok)
        {
            scriptlet = compilePhase(a_Editors, 2, scriptlet, "build", diagnostics,
                    a_Mapping.getBuildScript());
            ok = (scriptlet != null);
        }

        boolean produced = false;
        // bytecodeProduced is true if any phase stored new non-empty bytes, so a successful parse
        // followed by a failing resolve reports success false with bytecodeProduced true.
        for (int phase = 0; phase < scripts.length; phase++)
            produced |= (scripts[phase].ClassBytes != bytesBefore[phase] && scripts[phase].ClassBytes != null
                    && scripts[phase].ClassBytes.length > 0);
        a_Result.add("bytecodeProduced", produced);
        a_Result.add("success", ok);
        a_Result.add("diagnostics", diagnostics);
        a_Result.add("note", ok
                ? "Bytecode stored on the working copy in the mapping editor. It reaches the project when the user presses OK."
                : "Compilation stopped at the first failing phase; later phases were not attempted because they build on it.");
    }

    /**
     * Compiles one phase of the chain through its editor.
     *
     * @return the compiled scriptlet, or {@code null} when compilation failed
     */
    private static y compilePhase(MigrationMappingDialog a_Editors, int a_Tab, y a_Previous, String a_Phase,
            JsonArray a_Diagnostics, MigrationScriptData a_Data)
    {
        // A missing editor gives one ERROR diagnostic and a null result, which stops the chain
        // like a compile failure.
        ScriptEditorComposite editor = a_Editors.getScriptEditor(a_Tab);
        if (editor == null)
        {
            addDiagnostic(a_Diagnostics, a_Phase, "ERROR", null, "Script editor is not available.");
            return null;
        }

        // The name is derived from the phase, for example "resolve" becomes
        // "MigrationResolveScriptlet" before it is passed to ae.a.
        String scriptletName = ae.a("Migration" + capitalize(a_Phase) + "Scriptlet");
        y scriptlet = null;

        try
        {
            if (a_Previous == null)
                scriptlet = editor.b(scriptletName, false);
            else
                scriptlet = editor.a(a_Previous, scriptletName, false);

            // Diagnostics are collected whenever a result exists, even if it carries no unit, so
            // errors of a failed compile still reach the caller.
            e compileResult = (scriptlet != null) ? scriptlet.b() : null;
            if (compileResult != null)
                collectDiagnostics(a_Diagnostics, a_Phase, compileResult.b());

            d javaUnit = (compileResult != null) ? compileResult.c() : null;
            if (javaUnit == null)
            {
                // The editor handed back the previous phase's scriptlet; that counts as a success.
                if (scriptlet != null && scriptlet == a_Previous)
                    return scriptlet;

                // The generic message is added only when there is no result at all; a result
                // without a unit has already reported its own problems above.
                if (compileResult == null)
                    addDiagnostic(a_Diagnostics, a_Phase, "ERROR", null,
                            "Compilation produced no result; the script is empty or could not be parsed.");
                return null;
            }

            // With null script data nothing is stored, but the phase still counts as a success and
            // the chain continues.
            if (a_Data != null)
            {
                // Source, class name and bytes are written together so the stored bytecode always
                // belongs to the stored source.
                a_Data.ScriptCode = scriptlet.a();
                a_Data.ClassName = javaUnit.a();
                a_Data.ClassBytes = javaUnit.b();
            }
            return scriptlet;
        }
        catch (Exception ex)
        {
            // Any exception becomes an ERROR diagnostic and a null result, so later phases are
            // skipped; toString is the fallback when the exception has no message.
            addDiagnostic(a_Diagnostics, a_Phase, "ERROR", null,
                    (ex.getMessage() != null) ? ex.getMessage() : ex.toString());
            return null;
        }
    }

    /**
     * Compiles through the phase-specific script environment, with no editor open.
     */
    private static void compileHeadless(JsonObject a_Result, MigrationMapping a_Mapping)
    {
        // The mode is the same on both paths; the note tells the caller which path ran.
        a_Result.add("mode", "fullCompile");

        // The target class is needed to build every phase environment. Without it, one diagnostic
        // with the phase "mapping" is returned, no phase runs and nothing is stored.
        Class<?> wpCls = (a_Mapping.Target != null) ? a_Mapping.Target.getItemClass() : null;
        if (wpCls == null)
        {
            a_Result.add("success", false);
            a_Result.add("bytecodeProduced", false);
            JsonArray diagnostics = new JsonArray();
            addDiagnostic(diagnostics, "mapping", "ERROR", null,
                    "The mapping has no resolved target (WP), so the script context cannot be built. Set a valid wpName before compiling.");
            a_Result.add("diagnostics", diagnostics);
            return;
        }

        JsonArray diagnostics = new JsonArray();
        boolean ok = true;
        boolean produced = false;

        // Only parse is compiled on its own; resolve and build go through compileMerged and
        // receive the previous phase's unit.
        MigrationHeadlessCompiler.Outcome parse = MigrationHeadlessCompiler.compile(
                new com.quaneria.erp.migration.script.l(wpCls), ae.a("MigrationParseScriptlet"),
                scriptCode(a_Mapping.getParseScript()));
        collectDiagnostics(diagnostics, "parse", parse.problems);
        // Only hasError decides whether the next phase runs; problems are collected into
        // diagnostics either way.
        ok = !parse.hasError();
        // store is called even after a failed phase and decides for itself whether anything can be
        // stored.
        produced |= store(a_Mapping.getParseScript(), parse);

        if (ok)
        {
            MigrationHeadlessCompiler.Outcome resolve = MigrationHeadlessCompiler.compileMerged(
                    new MigrationScriptEnvironmentResolve(wpCls), parse.unit, ae.a("MigrationResolveScriptlet"),
                    scriptCode(a_Mapping.getResolveScript()));
            collectDiagnostics(diagnostics, "resolve", resolve.problems);
            ok = !resolve.hasError();
            produced |= store(a_Mapping.getResolveScript(), resolve);

            if (ok)
            {
                MigrationHeadlessCompiler.Outcome build = MigrationHeadlessCompiler.compileMerged(
                        new MigrationScriptEnvironmentBuildBean(wpCls), resolve.unit, ae.a("MigrationBuildScriptlet"),
                        scriptCode(a_Mapping.getBuildScript()));
                collectDiagnostics(diagnostics, "build", build.problems);
                ok = !build.hasError();
                produced |= store(a_Mapping.getBuildScript(), build);
            }
        }

        a_Result.add("success", ok);
        a_Result.add("bytecodeProduced", produced);
        a_Result.add("diagnostics", diagnostics);
        a_Result.add("note", ok
                ? "Compiled headlessly; bytecode is stored on the mapping in the project. No editor was needed."
                : "Compilation stopped at the first failing phase; later phases build on it and were not attempted.");
    }

    /**
     * Writes the class name and bytes but leaves ScriptCode alone, since the headless path
     * compiles the stored source. It returns false when there is no data, no unit or the outcome
     * is skipped. Fields are overwritten even if the unit's bytes turn out to be empty, and false
     * is returned in that case.
     */
    private static boolean store(MigrationScriptData a_Data, MigrationHeadlessCompiler.Outcome a_Outcome)
    {
        if (a_Data == null || a_Outcome.javaUnit == null || a_Outcome.skipped)
            return false;

        a_Data.ClassName = a_Outcome.javaUnit.a();
        a_Data.ClassBytes = a_Outcome.javaUnit.b();
        return (a_Data.ClassBytes != null && a_Data.ClassBytes.length > 0);
    }

    /** Stored script source, or {@code null} when there is no script. */
    private static String scriptCode(MigrationScriptData a_Data)
    {
        return (a_Data != null) ? a_Data.ScriptCode : null;
    }

    private static void collectDiagnostics(JsonArray a_Diagnostics, String a_Phase, v[] a_Problems)
    {
        MigrationMcpSupport.collectDiagnostics(a_Diagnostics, a_Phase, a_Problems);
    }

    private static void addDiagnostic(JsonArray a_Diagnostics, String a_Phase, String a_Severity,
            String a_Position, String a_Message)
    {
        MigrationMcpSupport.addDiagnostic(a_Diagnostics, a_Phase, a_Severity, a_Position, a_Message);
    }

    private static String capitalize(String a_Value)
    {
        // Null or empty input comes back unchanged; "build" becomes "Build".
        if (com.quaneria.base.string.ae.isEmpty(a_Value))
            return a_Value;
        return Character.toUpperCase(a_Value.charAt(0)) + a_Value.substring(1);
    }
}
