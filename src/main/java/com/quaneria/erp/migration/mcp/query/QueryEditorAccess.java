package com.quaneria.erp.migration.mcp.query;

import com.quaneria.base.string.ae;
import com.quaneria.erp.base.editor.DataProjectionQueryEditor;

import org.eclipse.swt.custom.StyledText;

/** Reads the parts of an open query editor the tools work with. SWT thread only. */
final class QueryEditorAccess {

    private QueryEditorAccess() {
    }

    /** The parameter script as it is now in the editor, unsaved edits included; may be null. */
    static String getParameterScriptText(DataProjectionQueryEditor editor) {
        StyledText text = editor.getParameterScriptText();
        if (text != null && !text.isDisposed()) {
            return text.getText();
        }
        return editor.getDataProjectionQuery().getScriptCode();
    }

    /** The compiled parameter-script class of the editor, null when its script is empty. */
    static String scriptClass(DataProjectionQueryEditor editor) {
        return ae.isEmpty(getParameterScriptText(editor)) ? null : editor.getDataProjectionQuery().getScriptClass();
    }

    /** The compiled parameter-script bytes of the editor, null when its script is empty. */
    static byte[] scriptData(DataProjectionQueryEditor editor) {
        return ae.isEmpty(getParameterScriptText(editor)) ? null : editor.getDataProjectionQuery().getScriptData();
    }
}
