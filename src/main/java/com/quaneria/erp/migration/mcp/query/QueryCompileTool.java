package com.quaneria.erp.migration.mcp.query;

import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Compiles query HQL the way the query editor does: a client-side parse for quick syntax
 * diagnostics (with the erroring token), then the server compile (entity resolution and the
 * result schema) when the syntax is clean. Compiles ad-hoc <code>hql</code> when given, the
 * open editor's current text otherwise. Nothing is saved or executed.
 */
@Keep
@KeepClassMembers
public class QueryCompileTool implements McpTool
{
	@Override
	public String getName()
	{
		return "query_compile";
	}

	@Override
	public String getDescription()
	{
		return "Compile HQL the way the query editor does: a client-side parse (diagnostics "
				+ "with 1-based line/column and the token 'near' the error), then, when the "
				+ "syntax is clean, a server compile that resolves entities and returns the "
				+ "result schema - columns (alias, caption, type) and :named parameters. "
				+ "Compiles 'hql' when given, otherwise the open editor's current text. "
				+ "Nothing is saved or executed.";
	}

	@Override
	public JsonObject getInputSchema()
	{
		JsonObject c_Root = new JsonObject();
		c_Root.add("hql", MigrationMcpSupport.schemaProp("string",
				"Ad-hoc HQL; omit to compile the open editor's text."));
		c_Root.add("editorId", MigrationMcpSupport.schemaProp("string", "Query editor from query_focus."));

		return MigrationMcpSupport.objectSchema(c_Root);
	}

	@Override
	public McpToolResult call(JsonObject arguments) throws Exception
	{
		// A given 'hql' takes priority over the editor, even when editorId is also present.
		String hql = MigrationMcpSupport.rawString(arguments, "hql");
		String hqlSource = "argument";

		if (hql == null)
		{
			try
			{
				String editorId = MigrationMcpSupport.optString(arguments, "editorId");

				hql = editorText(editorId);
				hqlSource = "editor";
			}
			catch (MigrationMcpSupport.ToolFailure e)
			{
				// Editor lookup problems become an error result; any other exception from
				// editorText propagates.
				return McpToolResult.error(e.getMessage());
			}
		}

		QueryRunner.Compiled c_Compiled = QueryRunner.compile(hql);

		JsonObject c_Result = new JsonObject();
		c_Result.add("source", hqlSource);
		c_Result.add("success", c_Compiled.ok());
		c_Result.add("diagnostics", c_Compiled.Diagnostics);

		// Diagnostics are always returned; the schema only when the compile produced one.
		if (c_Compiled.Schema != null)
			c_Result.add("schema", QueryMcpSupport.schemaJson(c_Compiled.Schema));

		return McpToolResult.text(c_Result.toString());
	}

	/**
	 * Gets the open query editor's HQL.
	 */
	static String editorText(String editorId) throws Exception
	{
		// The sync callback returns only the HQL, so a lookup error comes back through this
		// one-element array.
		String[] error = new String[1];

		String hql = (String) SwtUi.sync(new EditorTextSync(editorId, error));

		if (error[0] != null)
			throw new MigrationMcpSupport.ToolFailure(error[0]);

		// Whitespace-only text is rejected the same way as null.
		if (hql == null || hql.trim().isEmpty())
			throw new MigrationMcpSupport.ToolFailure("The editor's HQL is empty.");

		return hql;
	}
}
