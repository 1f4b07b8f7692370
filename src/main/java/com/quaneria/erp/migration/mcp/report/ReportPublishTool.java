/*
 * Answers report_publish. The reportJson text is parsed into a ReportPublisher.Document, then
 * ReportPublisher.run executes publish, which creates or updates the stored report and builds the
 * JSON reply. A ToolFailure while parsing returns before anything runs. Failures during publishing
 * come back as error results that append the converter's skipped items through warningsText.
 * addWarnings is package-visible and copies those entries into a warnings array.
 */
package com.quaneria.erp.migration.mcp.report;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.designer.report.json.d;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.system.objects.ReportDefinition;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Creates or updates a report from report design JSON (format v1). A report with the same
 * designGuid, or else the same code on the same screen, is updated. The definition is
 * compiled before anything is saved, so a failing document leaves the database as it was.
 */
@Keep
@KeepClassMembers
public class ReportPublishTool implements McpTool {

	@Override
	public String getName() {
		return "report_publish";
	}

	@Override
	public String getDescription() {
		return "Publish (create or update) an Orkestra report definition from report design JSON (format v1, see "
				+ "report_context) and compile it, so it can be run from its screen. report.code and report.wpName "
				+ "are required; wpName is a screen from report_context, never guessed. A query data source must "
				+ "name a saved data query with forReport=true (queryCode); its columns are reloaded from the query. "
				+ "Without a data source the report is fed by its screen's entity through the $F{property.path} fields "
				+ "it uses; a collection path joins that collection (rows multiply), two collections outside one "
				+ "hierarchy multiply each other - use a sub-report or a saved query instead. A report with the same "
				+ "designGuid, or else the same code on the same screen, is updated in place. The design is compiled "
				+ "before anything is saved: on a JSON or compile error nothing changes and the message is returned - "
				+ "fix the document and publish again. Saving needs the report design insert/update right for that screen. "
				+ "To let the user check the output before anything is stored, use report_preview with the same "
				+ "document instead.";
	}

	@Override
	public JsonObject getInputSchema() {
		JsonObject props = new JsonObject();
		props.add("reportJson", MigrationMcpSupport.schemaProp("string",
				"The whole report design JSON document: a 'report' header ({code, description, reportType, wpName, ...}) "
						+ "and a 'design' object (page, dataSource, parameters, variables, bands, ...)."));
		return MigrationMcpSupport.objectSchema(props);
	}

	@Override
	public McpToolResult call(JsonObject args) throws Exception {
		String json = MigrationMcpSupport.rawString(args, "reportJson");
		// A missing reportJson returns an error before any parsing.
		if (json == null)
			return McpToolResult.error("Provide 'reportJson': the report design JSON document (see report_context).");

		ReportPublisher.Document parsed;
		try {
			// parse imports the JSON into a fresh ReportDefinition and a d instance; nothing is
			// looked up or saved at this step.
			parsed = ReportPublisher.parse(json);
		} catch (MigrationMcpSupport.ToolFailure f) {
			// Only ToolFailure is turned into an error here; any other exception from parse leaves
			// call.
			return McpToolResult.error(f.getMessage());
		}

		try {
			// publish runs inside ReportPublisher.run, which passes it to
			// IReportClientController.run, and its JSON reply is returned as text.
			return McpToolResult.text(ReportPublisher.run(() -> publish(parsed).toString()));
		} catch (MigrationMcpSupport.ToolFailure f) {
			// A ToolFailure raised while publishing, such as one from compiling, is reported with
			// "Nothing was saved."; ReportPublisher.publish compiles before it calls save.
			return McpToolResult.error(f.getMessage() + "\nNothing was saved." + ReportPublisher.warningsText(parsed.warnings));
		} catch (Exception e) {
			// Any other exception names the code from the parsed definition and adds the
			// skipped-items text.
			return McpToolResult.error("Could not publish report " + parsed.definition.getCode() + ": "
					+ MigrationMcpSupport.messageOf(e) + ReportPublisher.warningsText(parsed.warnings));
		}
	}

	private static JsonObject publish(ReportPublisher.Document parsed) throws Exception {
		IProgressMonitor monitor = new NullProgressMonitor();
		// Finds an existing report by designGuid, else by screen and code, copies the imported
		// fields onto it, then compiles and saves.
		ReportPublisher.Result result = ReportPublisher.publish(monitor, parsed);

		ReportDefinition def = result.definition;
		var out = new JsonObject();
		out.add("code", def.getCode());
		MigrationMcpSupport.addIfSet(out, "description", def.getDescription());
		out.add("designGuid", def.getDesignGuid());
		out.add("wpName", def.getWPName());
		// Read from the row reloaded by id, falling back to the saved object when the reload finds
		// none.
		out.add("reference", String.valueOf(ReportPublisher.referenceOf(monitor, def)));
		// True when an existing report was found and overwritten, false when the imported
		// definition was saved as new.
		out.add("updatedExisting", result.updatedExisting);
		// Always true: reaching this line means ReportPublisher.publish ran the compile step
		// without throwing.
		out.add("compiled", true);
		addWarnings(out, parsed.warnings);
		out.add("nextStep", "Check it with report_preview (report = this code), or the user runs it from its screen.");
		return out;
	}

	static void addWarnings(JsonObject out, d warnings) {
		// Nothing is added when warnings is null or its e() is false, so the key is then absent
		// rather than an empty array.
		if (warnings == null || !warnings.e()) return;
		var array = new JsonArray();
		for (d.a w : (List<d.a>) (List) warnings.c()) array.add(w.toString());
		out.add("warnings", array);
	}
}
