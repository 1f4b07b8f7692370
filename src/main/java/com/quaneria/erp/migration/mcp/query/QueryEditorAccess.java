package com.quaneria.erp.migration.mcp.query;

import com.quaneria.base.string.ae;
import com.quaneria.bui.model.BasicRemoteDataset;
import com.quaneria.erp.base.editor.DataProjectionQueryEditor;

import org.eclipse.swt.custom.StyledText;

/** Reads and writes the parts of an open query editor the tools work with. SWT thread only. */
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

    /** Replaces the HQL text verbatim; the widget keeps the card in step and the editor turns modified. */
    static void setHqlText(DataProjectionQueryEditor editor, String hql) {
        if (editor.a() instanceof StyledText) {
            ((StyledText) editor.a()).setText(hql);
        } else {
            editor.getDataProjectionQuery().setHqlQuery(hql);
        }
        editor.markModified();
    }

    /** Sets the parameter script with its compiled class; a null text clears both. */
    static void setParameterScript(DataProjectionQueryEditor editor, String text, String compiledClass, byte[] compiledData) {
        editor.setParameterScript(text, compiledClass, compiledData);
    }

    /** The compiled parameter-script class of the editor, null when its script is empty. */
    static String scriptClass(DataProjectionQueryEditor editor) {
        return ae.isEmpty(getParameterScriptText(editor)) ? null : editor.getDataProjectionQuery().getScriptClass();
    }

    /** The compiled parameter-script bytes of the editor, null when its script is empty. */
    static byte[] scriptData(DataProjectionQueryEditor editor) {
        return ae.isEmpty(getParameterScriptText(editor)) ? null : editor.getDataProjectionQuery().getScriptData();
    }

    /** Shows the rows on the editor's preview tab. */
    static void showPreview(DataProjectionQueryEditor editor, BasicRemoteDataset dataset) {
        editor.showPreview(dataset);
    }
}
