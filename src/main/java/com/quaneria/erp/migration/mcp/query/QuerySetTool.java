/*
 * Implements the query_set MCP tool: call validates its arguments, compiles any non-empty
 * parameter script through MigrationHeadlessCompiler, and stops with diagnostics when that fails.
 * Otherwise the texts and the compiled class and data go to a QuerySetSync task run via
 * SwtUi.sync, which writes them into the editor. One-element arrays pass the compiled output into
 * that task and its error message back out.
 */
package com.quaneria.erp.migration.mcp.query;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.string.ae;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Sets the HQL text (verbatim) and/or the parameter script of an open DataProjectionQuery editor.
 * The parameter script is compiled headlessly first; it is only written to its field when it
 * compiles, otherwise its diagnostics are returned. The editor shows the card as modified - the
 * saving stays with the user.
 * */
@Keep
@KeepClassMembers
public class QuerySetTool implements McpTool {

    @Override
    public String getName() {
        // Tool name under which clients call this tool; the note written by QuerySetSync names the
        // companion tool query_compile.
        return "query_set";
    }

    @Override
    public String getDescription() {
        return "Replace the HQL text and/or the parameter script (Orlang) of an open "
                + "DataProjectionQuery editor; text is taken verbatim. The parameter script is compiled "
                + "first and written only when it compiles (otherwise its diagnostics are returned and "
                + "nothing changes); an empty value clears it. The editor shows the card as modified - "
                + "the user saves it. Call query_compile afterwards to check the HQL.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject _Props = new JsonObject();
        _Props.add("editorId", MigrationMcpSupport.schemaProp("string", "Query editor from query_focus."));
        _Props.add("hql", MigrationMcpSupport.schemaProp("string", "The complete new HQL text."));
        _Props.add("parameterScript", MigrationMcpSupport.schemaProp("string", "The complete new parameter script; empty clears it."));
        return MigrationMcpSupport.objectSchema(_Props);
    }

    @Override
    public McpToolResult call(JsonObject Args) throws Exception {
        String _EditorId = MigrationMcpSupport.optString(Args, "editorId");
        String _Hql = MigrationMcpSupport.rawString(Args, "hql");
        // Presence is tracked apart from the value, so a parameterScript given as empty still
        // counts: it skips compilation, leaves class and data null, and makes the editor clear its
        // script.
        boolean _HasParameterScript = MigrationMcpSupport.hasArg(Args, "parameterScript");
        String _ParameterScript = MigrationMcpSupport.rawString(Args, "parameterScript");

        // Rejects a call that would change nothing; hql is checked by value, parameterScript by
        // presence.
        if (_Hql == null && !_HasParameterScript)
            return McpToolResult.error("Provide 'hql' and/or 'parameterScript'.");

        /* compile the parameter script first - nothing is written when it does not compile */
        String[] _CompiledClass = new String[1];
        // Holders for the compiled class name and bytes read by QuerySetSync; both stay null when
        // the script is absent or empty.
        byte[][] _CompiledData = new byte[1][];
        if (_HasParameterScript && !ae.isEmpty(_ParameterScript)) {
            com.quaneria.erp.migration.mcp.MigrationHeadlessCompiler.Outcome _Outcome =
                    com.quaneria.erp.migration.mcp.MigrationHeadlessCompiler.compile(new com.quaneria.erp.base.query.f(), null, _ParameterScript);
            JsonArray _Diagnostics = new JsonArray();
            MigrationMcpSupport.collectDiagnostics(_Diagnostics, "parameterScript", _Outcome.problems);
            // A missing javaUnit is treated as failure even without an error diagnostic, since
            // there would be no class to store; the diagnostics come back as a normal text result
            // with written=false.
            if (_Outcome.hasError() || _Outcome.javaUnit == null) {
                JsonObject _Result = new JsonObject();
                _Result.add("written", false);
                _Result.add("diagnostics", _Diagnostics);
                _Result.add("note", "The parameter script does not compile; nothing was changed (not even the HQL).");
                return McpToolResult.text(_Result.toString());
            }
            _CompiledClass[0] = _Outcome.javaUnit.a();
            _CompiledData[0] = _Outcome.javaUnit.b();
        }

        // QuerySetSync fills _Error[0] when no editor resolves and then returns null, so the error
        // is checked before _Reply is used.
        String[] _Error = new String[1];
        JsonObject _Reply = (JsonObject) SwtUi.sync(new QuerySetSync(this, _EditorId, _Hql, _Error, _HasParameterScript, _ParameterScript, _CompiledClass, _CompiledData));
        if (_Error[0] != null)
            return McpToolResult.error(_Error[0]);
        return McpToolResult.text(_Reply.toString());
    }
}
