/*
 * Fetches a query editor's HQL text as a SwtUi.Task. A failed lookup leaves its message in the
 * shared error array.
 */
package com.quaneria.erp.migration.mcp.query;

import com.quaneria.erp.base.editor.DataProjectionQueryEditor;
import com.quaneria.relax.client.mcp.tools.SwtUi;

class EditorTextSync implements SwtUi.Task
{
	private final String editorId;

	private final String[] error;

	EditorTextSync(String editorId, String[] error)
	{
		this.editorId = editorId;
		this.error = error;
	}

	@Override
	public String run() throws Exception
	{
		DataProjectionQueryEditor c_Editor = QueryMcpSupport.resolveEditor(editorId, error);
		// Returning null lets QueryCompileTool.editorText check error[0] before it checks for
		// empty text.
		if (c_Editor == null)
			return null;

		return c_Editor.getDataProjectionQuery().getHqlQuery();
	}
}
