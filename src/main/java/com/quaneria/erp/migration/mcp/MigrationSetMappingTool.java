/*
 * Handles migration_set_mapping in three steps. call() checks that a mapping selector and at least
 * one text field are present, fetches the project window, and then does all model work inside a
 * single SwtUi.sync task. Inside the task the mapping is resolved, and each supplied field is
 * written either into the open mapping editor through setMappingEditorText or directly onto the
 * model: the SQL via setDataReadSql and each script via setScript. The task reports the names of
 * the changed fields and which path was taken. Failures leave the task through a one-element array
 * that is checked before the result is used.
 */
package com.quaneria.erp.migration.mcp;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.migration.model.MigrationMapping;
import com.quaneria.erp.migration.model.MigrationProject;
import com.quaneria.erp.migration.model.MigrationScriptData;
import com.quaneria.erp.migration.ui.MigrationProjectWindow;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Writes a mapping's source SQL and/or its parse, resolve and build scripts.
 * <p>
 * A field the caller does not pass is left untouched.
 * <p>
 * If the mapping editor is open for the mapping, the text is written into its
 * editors; otherwise the project model is updated directly. Writing a script
 * clears its compiled bytecode.
 */
@Keep
@KeepClassMembers
public class MigrationSetMappingTool implements McpTool {

	@Override
	public String getName() {
		return "migration_set_mapping";
	}

	@Override
	public String getDescription() {
		return "Write the source SQL and/or the parse, resolve and build Orlang scripts of one mapping in the open migration project. Identify the mapping with 'index' or 'wpName'. Only the fields you pass are changed; omit a field to leave it alone. If the mapping editor dialog is open for this mapping the text is written into its editors so the user sees it immediately (and it reaches the project when they press OK); otherwise the project model is updated directly. Writing a script clears its compiled bytecode - call migration_compile_scripts afterwards, or the project cannot be executed. Reminders for the SQL: alias every column exactly as row.byName(\"...\") spells it (a mismatch yields null silently, not an error), use $FNX$/$PNX$ for LOGO table names and :FN/:PN for bind values, never anonymous '?', and ORDER BY the key columns when the mapping is multiRow.";
	}

	@Override
	public JsonObject getInputSchema() {

		JsonObject index = new JsonObject();
		index.add("type", "integer");
		index.add("description", "Zero-based position of the mapping, from migration_project_info.");

		JsonObject wpName = new JsonObject();
		wpName.add("type", "string");
		wpName.add("description", "Target workbench page class, e.g. 'com.quaneria.erp.deposit.wp.WPFinParty'.");

		JsonObject dataReadSql = new JsonObject();
		dataReadSql.add("type", "string");
		dataReadSql.add("description", "The source SELECT. Must parse as a single SELECT statement.");

		JsonObject parseScript = new JsonObject();
		parseScript.add("type", "string");
		parseScript.add("description", "Orlang body of parseData(source, row): must return createKey(type, ref).");

		JsonObject resolveScript = new JsonObject();
		resolveScript.add("type", "string");
		resolveScript.add("description", "Orlang body of resolve(source, row, key): must register at least one addFilterResolver(filter), else every row is skipped.");

		JsonObject buildScript = new JsonObject();
		buildScript.add("type", "string");
		buildScript.add("description", "Orlang body of buildBean(resolver, processor, source, row): construct the target bean and hand it to processor.addBean(bean).");

		JsonObject properties = new JsonObject();
		properties.add("index", index);
		properties.add("wpName", wpName);
		properties.add("dataReadSql", dataReadSql);
		properties.add("parseScript", parseScript);
		properties.add("resolveScript", resolveScript);
		properties.add("buildScript", buildScript);

		JsonObject schema = new JsonObject();
		schema.add("type", "object");
		schema.add("properties", properties);
		schema.add("additionalProperties", false);
		return schema;
	}

	@Override
	public McpToolResult call(JsonObject arguments) throws Exception {

		// -1 means "index not supplied"; one selector is enough.
		int index = MigrationMcpSupport.optInt(arguments, "index", -1);
		String wpName = MigrationMcpSupport.optString(arguments, "wpName");
		if (index < 0 && wpName == null) {
			return McpToolResult.error("Provide either 'index' or 'wpName' to identify the mapping.");
		}

		// Read with the local rawString, so text reaches the model exactly as sent. An empty
		// string is not null and is therefore written.
		String dataReadSql = rawString(arguments, "dataReadSql");
		String parseScript = rawString(arguments, "parseScript");
		String resolveScript = rawString(arguments, "resolveScript");
		String buildScript = rawString(arguments, "buildScript");

		// Rejected before any UI work, so a request that changes nothing never resolves a mapping
		// or brings the window forward.
		if (dataReadSql == null && parseScript == null && resolveScript == null && buildScript == null) {
			return McpToolResult.error("Nothing to write: pass at least one of "
					+ "'dataReadSql', 'parseScript', 'resolveScript' or 'buildScript'.");
		}

		MigrationProjectWindow window;
		try {
			window = MigrationMcpSupport.requireProjectWindow();
		} catch (MigrationMcpSupport.ToolFailure failure) {
			return McpToolResult.error(failure.getMessage());
		}

		// Set by the task on failure. The task returns null on each error path, so the result is
		// used only after this has been checked.
		final String[] errors = new String[1];

		JsonObject result = SwtUi.sync(new SwtUi.Task<JsonObject>() {
			@Override
			public JsonObject run() {
				MigrationProject project = window.getProject();
				if (project == null) {
					errors[0] = MigrationProjectWindow.NO_PROJECT_MESSAGE;
					return null;
				}

				MigrationMapping mapping = window.resolveMigrationMapping(null, index, wpName);
				if (mapping == null) {
					errors[0] = "The request does not match a mapping in the open project. "
							+ "Call migration_project_info to list the 'index' and 'wpName' of the available mappings.";
					return null;
				}

				String targetWp = mapping.getWPName();
				// Evaluated once, so every field in this request takes the same path, either
				// editor or model.
				boolean liveEditor = window.isMappingEditorOpenFor(mapping);

				JsonArray changed = new JsonArray();
				if (dataReadSql != null) {
					if (liveEditor) {
						window.setMappingEditorText(targetWp, MigrationProjectWindow.FIELD_DATA_READ_SQL, dataReadSql);
					} else {
						mapping.setDataReadSql(dataReadSql);
					}
					changed.add(MigrationProjectWindow.FIELD_DATA_READ_SQL);
				}

				// Three parallel arrays line up field name, new body and model object by position.
				// Reordering one without the others would write a body into the wrong script.
				String[] scriptFields = { MigrationProjectWindow.FIELD_PARSE_SCRIPT, MigrationProjectWindow.FIELD_RESOLVE_SCRIPT, MigrationProjectWindow.FIELD_BUILD_SCRIPT };
				String[] scriptBodies = { parseScript, resolveScript, buildScript };
				// Fetched even on the editor path, but only touched on the model path.
				MigrationScriptData[] scriptObjects = { mapping.getParseScript(), mapping.getResolveScript(),
						mapping.getBuildScript() };

				for (int i = 0; i < scriptFields.length; i++) {
					if (scriptBodies[i] == null) {
						continue;
					}
					// Added before writing, so a field is listed as changed whichever path handles
					// it.
					changed.add(scriptFields[i]);
					if (liveEditor) {
						window.setMappingEditorText(targetWp, scriptFields[i], scriptBodies[i]);
					} else {
						setScript(scriptObjects[i], scriptBodies[i]);
					}
				}

				if (liveEditor) {
					// Only the editor path raises the window, with a message that names the
					// mapping and the changed fields.
					window.bringProjectWindowToFront("MCP: mapping " + targetWp + " updated: " + changed);
				}

				JsonObject out = new JsonObject();
				out.add("wpClassName", targetWp);
				out.add("changed", changed);
				out.add("mappingEditorOpen", liveEditor);
				out.add("noticeOnSave", liveEditor
						? "Text was written into the open mapping editor. It is applied "
								+ "to the project when the user presses OK."
						: "The project model was updated directly. Fields of an open mapping "
								+ "editor, if any, were not refreshed.");
				out.add("nextStep", "Compile with migration_compile_scripts before running.");
				return out;
			}
		});

		if (errors[0] != null) {
			return McpToolResult.error(errors[0]);
		}
		return McpToolResult.text(result.toString());
	}

	private static String rawString(JsonObject arguments, String name) {

		// An absent key and a JSON null both yield null, which means "leave this field unchanged".
		// A non-string value such as the number 5 is written as its JSON text "5".
		if (arguments == null || arguments.get(name) == null || arguments.get(name).isNull()) {
			return null;
		}
		// No trimming: the text is written verbatim, SQL included.
		return arguments.get(name).isString() ? arguments.get(name).asString() : arguments.get(name).toString();
	}

	private static void setScript(MigrationScriptData script, String code) {

		// Nothing is written when the mapping has no object for this script.
		if (script == null) {
			return;
		}
		script.ScriptCode = code;
		// Clear the compiled class so the script must be recompiled.
		script.ClassName = null;
		script.ClassBytes = null;
	}
}
