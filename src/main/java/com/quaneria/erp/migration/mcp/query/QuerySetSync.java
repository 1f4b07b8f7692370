package com.quaneria.erp.migration.mcp.query;

import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.base.editor.DataProjectionQueryEditor;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import org.eclipse.swt.custom.StyledText;

/**
 * UI work of {@link QuerySetTool#call} ({@link SwtUi}).
 * */
class QuerySetSync implements SwtUi.Task {

    private final String editorId;
    private final String hql;
    private final String[] error;
    private final boolean hasParameterScript;
    private final String parameterScript;
    private final String[] compiledClass;
    private final byte[][] compiledData;

    /**
     * Compilation of the parameter script has already succeeded or was skipped.
     */
    QuerySetSync(QuerySetTool Tool, String EditorId, String Hql, String[] Error, boolean HasParameterScript, String ParameterScript, String[] CompiledClass, byte[][] CompiledData) {
        this.editorId = EditorId;
        this.hql = Hql;
        this.error = Error;
        this.hasParameterScript = HasParameterScript;
        this.parameterScript = ParameterScript;
        this.compiledClass = CompiledClass;
        this.compiledData = CompiledData;
    }

    /** Writes the texts into the resolved editor; null with error[0] set when no editor resolves. */
    @Override
    public JsonObject run() throws Exception {
        DataProjectionQueryEditor editor = QueryMcpSupport.resolveEditor(editorId, error);
        if (editor == null) {
            return null;
        }
        JsonObject result = new JsonObject();
        result.add("written", true);
        result.add("editorId", QueryMcpSupport.idOf(editor));
        if (hql != null) {
            // Through the widget, which keeps the card in step and shows it as modified.
            ((StyledText) editor.a()).setText(hql);
        }
        result.add("hqlChanged", hql != null);
        if (hasParameterScript) {
            // An empty script arrives as null, with no compiled class: it clears both.
            editor.setParameterScript(parameterScript, compiledClass[0], compiledData[0]);
            result.add(parameterScript == null ? "parameterScriptCleared" : "parameterScriptChanged", true);
        }
        result.add("note", "The editor shows the card as modified; the user saves it. Call query_compile to check the HQL.");
        return result;
    }
}
