/*
 * Builds one JSON answer for HQL authoring from up to four independently chosen sections. These
 * are the editor content read through SwtUi.sync, the entity list and entity details from the
 * loaded Hibernate metadata via HqlMetadataDumper, the parameter-script Orlang scope, and
 * reference text. The set returned by sections decides which of them are produced, and they are
 * added in a fixed order with the editor first. A thrown metadata load ends the call with an error
 * result and drops whatever was already gathered.
 */
package com.quaneria.erp.migration.mcp.query;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.erp.base.editor.DataProjectionQueryEditor;
import com.quaneria.erp.base.query.f;
import com.quaneria.erp.migration.mcp.McpReferenceDocs;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.erp.migration.mcp.orlang.OrlangEnvironmentDumper;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.hibernate.boot.Metadata;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * One-call authoring context for HQL query work: the queryable entity list, detailed members
 * for selected entities, the open editor's content, the parameter-script Orlang scope and the
 * HQL extension reference.
 */
@Keep
@KeepClassMembers
public class QueryContextTool implements McpTool
{
	/**
	 * Sections returned when 'include' is not given.
	 */
	private static final String[] ALL_SECTIONS = { "entities", "editor", "paramScript", "reference" };

	/**
	 * Entity count guard for the entity list.
	 */
	private static final int MAX_ENTITIES = 2000;

	@Override
	public String getName()
	{
		return "query_context";
	}

	@Override
	public String getDescription()
	{
		return "Return the authoring context for HQL queries (DataProjectionQuery / "
				+ "Veri Derleme Sorgusu) in one call: the entities this user may query (HQL "
				+ "name, full name, Turkish caption), and for each name in 'entities' its id, "
				+ "properties (type, caption, coded-value lists for int fields) and "
				+ "associations (manyToOne targets, collections to join); the open editor's "
				+ "HQL, parameter script and saved schema (columns, :named parameters); the "
				+ "parameter-script Orlang scope; and the house HQL extensions reference "
				+ "(top N, CTEs, ad-hoc joins, ...). Use 'entityFilter' to search entities by "
				+ "name or caption, 'include' to fetch only some sections (entities, editor, "
				+ "paramScript, reference).";
	}

	@Override
	public JsonObject getInputSchema()
	{
		JsonObject c_Root = new JsonObject();

		JsonObject c_Entities = MigrationMcpSupport.schemaProp("array",
				"Entities to describe in detail, simple or full names (e.g. ['FinParty', 'FinInvoice']).");
		// One item schema object is shared by the 'entities' and 'include' array properties, so
		// both accept only strings.
		JsonObject c_StringItems = new JsonObject();
		c_StringItems.add("type", "string");
		c_Entities.add("items", c_StringItems);
		c_Root.add("entities", c_Entities);

		c_Root.add("entityFilter", MigrationMcpSupport.schemaProp("string",
				"Restrict the entity list to names/captions containing this text."));

		JsonObject c_Include = MigrationMcpSupport.schemaProp("array",
				"Sections (default all): entities, editor, paramScript, reference.");
		c_Include.add("items", c_StringItems);
		c_Root.add("include", c_Include);

		c_Root.add("editorId", MigrationMcpSupport.schemaProp("string", "Query editor from query_focus."));
		// This default matches call, which also raises any value below 10 to 10.
		c_Root.add("maxPropertiesPerEntity", MigrationMcpSupport.schemaProp("integer", "Default 300."));

		return MigrationMcpSupport.objectSchema(c_Root);
	}

	@Override
	public McpToolResult call(JsonObject arguments) throws Exception
	{
		Set<String> sections = sections(arguments);

		JsonObject c_Result = new JsonObject();

		if (sections.contains("editor"))
			c_Result.add("editor", editorSection(MigrationMcpSupport.optString(arguments, "editorId")));

		if (sections.contains("entities"))
		{
			Metadata c_Metadata;

			try
			{
				c_Metadata = DataProjectionQueryEditor.a(new NullProgressMonitor());
			}
			catch (Exception e)
			{
				return McpToolResult.error("Could not load the entity metadata: " +
						MigrationMcpSupport.messageOf(e));
			}

			// A null snapshot is reported as a message string in place of the array, and no entity
			// details are produced.
			if (c_Metadata == null)
			{
				c_Result.add("entities", "The server allows this user no queryable entity.");
			}
			else
			{
				HqlMetadataDumper c_MetadataDumper = new HqlMetadataDumper(c_Metadata);

				// Out parameter: listEntities sets element 0 when more than MAX_ENTITIES entries
				// match the filter.
				boolean[] truncated = new boolean[1];

				c_Result.add("entities", c_MetadataDumper.listEntities(MigrationMcpSupport.optString(arguments,
						"entityFilter"), MAX_ENTITIES, truncated));

				if (truncated[0])
					c_Result.add("entitiesTruncated", "Use 'entityFilter' to narrow the list.");

				// Clamped to at least 10: an argument of 5 becomes 10, and a missing one gives
				// 300.
				int maxProperties = Math.max(10, MigrationMcpSupport.optInt(arguments, "maxPropertiesPerEntity", 300));

				JsonValue entityNames = arguments.get("entities");

				// Details are built only when 'entities' is a JSON array, and its non-string items
				// are skipped.
				if (entityNames != null && entityNames.isArray())
				{
					JsonObject c_Details = new JsonObject();

					for (JsonValue name : entityNames.asArray())
					{
						if (!name.isString())
							continue;

						try
						{
							c_Details.add(name.asString(), c_MetadataDumper.describe(name.asString(), maxProperties));
						}
						catch (MigrationMcpSupport.ToolFailure e)
						{
							// An unknown or ambiguous name stores the failure message under that
							// name instead of failing the call, so the other names are still
							// described.
							c_Details.add(name.asString(), e.getMessage());
						}
					}

					c_Result.add("entityDetails", c_Details);
				}
			}
		}

		if (sections.contains("paramScript"))
		{
			JsonObject parameterScript = new JsonObject();
			parameterScript.add("purpose", "Optional Orlang script run on the server before the query; it can set "
					+ ":named parameter values and the limit. Write it with query_set 'parameterScript'.");
			// The scope is dumped by OrlangEnvironmentDumper with default Options, so it does not
			// depend on the request.
			parameterScript.add("scope", OrlangEnvironmentDumper.dump(new f(), null,
					new OrlangEnvironmentDumper.Options()));

			c_Result.add("parameterScript", parameterScript);
		}

		if (sections.contains("reference"))
		{
			JsonObject c_Reference = new JsonObject();

			// A reference document that loads as null is left out without any error.
			String c_Hql = McpReferenceDocs.load("hql-extensions-llm-reference.md");
			if (c_Hql != null)
				c_Reference.add("hqlExtensions", c_Hql);

			// The Orlang reference is only included when the paramScript section was also
			// requested.
			if (sections.contains("paramScript"))
			{
				String c_Orlang = McpReferenceDocs.load("orlang-llm-reference.md");
				if (c_Orlang != null)
					c_Reference.add("orlang", c_Orlang);
			}

			c_Reference.add("notes",
					"Entity names: use the 'name' from the list (simple name when unique). " +
					"Coded int fields compare with numbers, see enumItems. " +
					":named parameters bind only from query_execute 'params' (or the parameter " +
					"script) - they are NOT taken from report parameters.");

			c_Result.add("reference", c_Reference);
		}

		return McpToolResult.text(c_Result.toString());
	}

	/**
	 * Runs EditorSectionSync through SwtUi.sync. The task reports lookup failures in errorHolder,
	 * which is read only after the sync call returns.
	 */
	private static JsonValue editorSection(String editorId) throws Exception
	{
		String[] errorHolder = new String[1];

		JsonObject editor = (JsonObject) SwtUi.sync(new EditorSectionSync(editorId, errorHolder));

		// A reported error wins over any returned object. A null object with no error means no
		// editor, and is answered with a hint string.
		if (errorHolder[0] != null)
			return JsonValue.valueOf(errorHolder[0]);

		return editor != null ? editor : JsonValue.valueOf("No query editor is open; ad-hoc 'hql' still works.");
	}

	/**
	 * Turns null into an empty string, so the title, hql and parameterScript fields of
	 * EditorSectionSync are always strings.
	 */
	static String nonNull(String s)
	{
		return s != null ? s : "";
	}

	// HELPER METHODS

	private static Set<String> sections(JsonObject request)
	{
		// An 'include' array with at least one element selects only its string items, trimmed. A
		// missing, non-array or empty 'include' selects ALL_SECTIONS. For example, ['editor', 3, '
		// entities '] gives {editor, entities}, while [3] gives an empty set and call returns
		// '{}'.
		Set<String> c_Result = new HashSet<String>();

		// A null request is treated as having no 'include'.
		JsonValue include = request != null ? request.get("include"): null;

		if (include != null && include.isArray() && include.asArray().size() > 0)
		{
			for (JsonValue item : include.asArray())
				if (item.isString())
					c_Result.add(item.asString().trim());
		}
		else
		{
			for (String section : ALL_SECTIONS)
				c_Result.add(section);
		}

		return c_Result;
	}
}
