/*
 * Serves migration_project_info. After obtaining the project window, it builds the whole answer
 * inside one SwtUi.sync task, reading connection, period, variables, mappings and validations from
 * the open project and returning the JSON object from the task. A null return from the task means
 * that no project is open, and call() turns it into an error result. connectionJson, periodJson
 * and addVar are static helpers that turn model objects into JSON. When the connection or period
 * is missing, they write a configured flag of false and a note instead of failing.
 */
package com.quaneria.erp.migration.mcp;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.migration.model.MigrationConnection;
import com.quaneria.erp.migration.model.MigrationPeriodStored;
import com.quaneria.erp.migration.model.MigrationProject;
import com.quaneria.erp.migration.model.MigrationVariableProject;
import com.quaneria.erp.migration.ui.MigrationProjectWindow;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Read-only view of the migration project open in the desktop client.
 * <p>
 * What is returned:
 * <ul>
 * <li>source JDBC connection - everything except the password;</li>
 * <li>source period - its display text plus the SQL template variables derived
 * from it;</li>
 * <li>project variables;</li>
 * <li>mappings and validations by index/wpName with {@code procState} and
 * per-script compiled state.</li>
 * </ul>
 * <p>
 * SQL text and script bodies are not returned here.
 */
@Keep
@KeepClassMembers
public class MigrationProjectInfoTool implements McpTool {

	@Override
	public String getName() {
		return "migration_project_info";
	}

	@Override
	public String getDescription() {
		return "Describe the migration project currently open in the Orkestra desktop client: source JDBC connection (never the password), source period (firm/period numbers and the $FN$/$PN$/$FNX$/$PNX$ SQL template variables they produce), project variables, and the list of mappings and validations with their index, wpName, procState and per-script compiled state. Takes no arguments. Call this to find the 'index' or 'wpName' to pass to the other migration tools. SQL and script bodies are NOT included - use migration_get_mapping for one mapping's detail.";
	}

	@Override
	public JsonObject getInputSchema() {

		JsonObject schema = new JsonObject();
		schema.add("type", "object");
		// An empty properties object together with additionalProperties false declares a tool
		// without arguments; call() never reads them.
		schema.add("properties", new JsonObject());
		schema.add("additionalProperties", false);
		return schema;
	}

	@Override
	public McpToolResult call(JsonObject arguments) throws Exception {

		MigrationProjectWindow window;
		try {
			window = MigrationMcpSupport.requireProjectWindow();
		} catch (MigrationMcpSupport.ToolFailure failure) {
			return McpToolResult.error(failure.getMessage());
		}

		JsonObject info = SwtUi.sync(new SwtUi.Task<JsonObject>() {
			@Override
			public JsonObject run() {
				MigrationProject project = window.getProject();
				if (project == null) {
					// The task returns null only here, which tells the code below that no project
					// is open.
					return null;
				}

				JsonObject out = new JsonObject();
				out.add("sourceConfigured", project.hasSourceConfigured());
				// A null firm number is reported as 0, so the field is always a JSON number.
				out.add("firmNr", project.getFirmNr() != null ? project.getFirmNr() : 0);
				out.add("databaseVersion", project.getDatabaseVersion());

				out.add("connection", connectionJson(project.getConnection()));
				out.add("period", periodJson(project.getPeriodStored()));

				JsonArray variables = new JsonArray();
				// Each variable becomes one object. Name, key and source go through addIfSet,
				// while appendToSource is always written as a boolean.
				for (MigrationVariableProject var : project.getVariables()) {
					JsonObject v = new JsonObject();
					MigrationMcpSupport.addIfSet(v, "varName", var.getVarName());
					MigrationMcpSupport.addIfSet(v, "varKey", var.getVarKey());
					MigrationMcpSupport.addIfSet(v, "source", var.getVarSource());
					v.add("appendToSource", var.isAppendToSource());
					variables.add(v);
				}
				out.add("variables", variables);

				out.add("mappings", MigrationMcpSupport.describeMappings(project));
				out.add("validations", MigrationMcpSupport.describeValidations(project));
				return out;
			}
		});
		if (info == null) {
			return McpToolResult.error(MigrationProjectWindow.NO_PROJECT_MESSAGE);
		}
		return McpToolResult.text(info.toString());
	}

	private static JsonObject connectionJson(MigrationConnection connection) {

		JsonObject c = new JsonObject();
		if (connection == null) {
			c.add("configured", false);
			c.add("note", "No source connection is configured on this project; SQL preview will not run.");
			return c;
		}
		// Fields are copied one by one and no password getter is called, so no password appears in
		// the output. serverPort is written unconditionally.
		c.add("configured", true);
		MigrationMcpSupport.addIfSet(c, "driverName", connection.getDriverName());
		MigrationMcpSupport.addIfSet(c, "driverClass", connection.getDriverClass());
		MigrationMcpSupport.addIfSet(c, "serverName", connection.getServerName());
		c.add("serverPort", connection.getServerPort());
		MigrationMcpSupport.addIfSet(c, "database", connection.getDatabase());
		MigrationMcpSupport.addIfSet(c, "extraParams", connection.getExtraParams());
		MigrationMcpSupport.addIfSet(c, "userName", connection.getUserName());
		return c;
	}

	private static JsonObject periodJson(MigrationPeriodStored period) {

		JsonObject p = new JsonObject();
		if (period == null) {
			p.add("configured", false);
			p.add("note", "No source period is selected; $FN$/$PN$/$FNX$/$PNX$ will not resolve in SQL.");
			return p;
		}
		p.add("configured", true);
		MigrationMcpSupport.addIfSet(p, "display", period.toScopeDisplayText());

		// Template variables available to dataReadSql.
		JsonObject variables = new JsonObject();
		// Five keys are probed in a fixed order. A key whose value is null is left out by addVar,
		// so sqlVariables can be partial or empty.
		addVar(variables, period, "FN");
		addVar(variables, period, "PN");
		addVar(variables, period, "PR");
		addVar(variables, period, "FNX");
		addVar(variables, period, "PNX");
		p.add("sqlVariables", variables);
		p.add("note", "Use $FNX$/$PNX$ for LOGO table-name padding (e.g. LG_$FNX$_$PNX$_INVOICE) and :FN/:PN as JDBC bind values. Anonymous '?' binds are rejected.");
		return p;
	}

	/**
	 * Values are turned into text with String.valueOf, so a numeric value 5 is returned as "5".
	 */
	private static void addVar(JsonObject into, MigrationPeriodStored period, String key) {

		Object v = period.getVariableValue(key);
		if (v != null) {
			into.add(key, String.valueOf(v));
		}
	}
}
