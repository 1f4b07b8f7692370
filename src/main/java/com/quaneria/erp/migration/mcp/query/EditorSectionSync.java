/*
 * Builds a JSON description of a query editor when run through SwtUi.sync: its id, title, HQL and
 * parameter script, plus the saved schema when one exists. Lookup failures go into the caller's
 * error array rather than being thrown.
 */
package com.quaneria.erp.migration.mcp.query;

import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.base.editor.DataProjectionQueryEditor;
import com.quaneria.relax.client.mcp.tools.SwtUi;

class EditorSectionSync implements SwtUi.Task
{
	private final String editorId;

	private final String[] error;

	EditorSectionSync(String editorId, String[] error)
	{
		this.editorId = editorId;
		this.error = error;
	}

	@Override
	public JsonObject run() throws Exception
	{
		DataProjectionQueryEditor editor = QueryMcpSupport.queryEditor(editorId, error);
		// A null result means no editor was found. QueryContextTool.editorSection turns it into a
		// hint string, unless error[0] was set.
		if (editor == null)
			return null;

		JsonObject section = new JsonObject();

		section.add("id", QueryMcpSupport.editorId(editor));
		section.add("title", QueryContextTool.nonNull(editor.getTitle()));
		section.add("hql", QueryContextTool.nonNull(editor.getDataProjectionQuery().getHqlQuery()));
		section.add("parameterScript", QueryContextTool.nonNull(QueryEditorAccess.getParameterScriptText(editor)));

		if (editor.c() != null)
			section.add("schema", QueryMcpSupport.schemaJson(editor.c()));

		return section;
	}
}
