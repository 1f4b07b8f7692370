/*
 * Answers report_get by finding a saved report through ReportResolver.locate and load. The report
 * is named in 'report' by its code, designGuid or numeric reference, optionally narrowed by
 * wpName. The reloaded definition is written as a JSON document by ReportDesignJson.writeDocument
 * with a fresh d instance. Whatever that instance collects is returned as warnings, beside the
 * document and a reference to reuse.
 */
package com.quaneria.erp.migration.mcp.report;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.designer.report.json.d;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.system.impex.ReportDesignJson;
import com.quaneria.relax.system.objects.ReportDefinition;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Exports a saved report as report design JSON (format v1) - the {@link ReportPublishTool
 * publish} input. Feeding the document back into publish updates the same definition.
 *
 * <p>Charts, crosstabs and tables are not part of format v1: the converter reports them as
 * warnings, and publishing the document again loses them.</p>
 */
@Keep
@KeepClassMembers
public class ReportGetTool implements McpTool {

	@Override
	public String getName() {
		return "report_get";
	}

	@Override
	public String getDescription() {
		return "Export a saved report definition as report design JSON (format v1), the same document report_publish "
				+ "takes. Name the report by its code, designGuid or numeric reference; a code used on several "
				+ "screens also needs 'wpName'. Change the document and publish it to update the report (it keeps "
				+ "its designGuid), or drop the designGuid and give a new code to start a new report from it. Charts, "
				+ "crosstabs and tables are not part of format v1: they come back as warnings and would be lost on "
				+ "republishing.";
	}

	@Override
	public JsonObject getInputSchema() {
		JsonObject props = new JsonObject();
		props.add("report", MigrationMcpSupport.schemaProp("string",
				"The report's code, designGuid or numeric reference."));
		props.add("wpName", MigrationMcpSupport.schemaProp("string",
				"Screen (WP) of the report, when the code is not unique."));
		return MigrationMcpSupport.objectSchema(props);
	}

	@Override
	public McpToolResult call(JsonObject args) throws Exception {
		String report = MigrationMcpSupport.optString(args, "report");
		// A missing 'report' argument yields an error result instead of an exception.
		if (report == null)
			return McpToolResult.error("Provide 'report': the code, designGuid or reference of a saved report.");

		IProgressMonitor monitor = new NullProgressMonitor();
		ReportDefinition def;
		try {
			// locate chooses the lookup by the text's shape: all digits is a numeric reference, 36
			// hex-or-dash characters is tried as a designGuid first, anything else or an unmatched
			// guid is a code, narrowed by wpName when given; load then reloads by id, keeping the
			// located object if the reload finds nothing.
			def = ReportResolver.load(monitor,
					ReportResolver.locate(monitor, report, MigrationMcpSupport.optString(args, "wpName")));
		} catch (MigrationMcpSupport.ToolFailure f) {
			// Not-found and ambiguous-code failures come back as error results; other exceptions
			// leave call.
			return McpToolResult.error(f.getMessage());
		}

		d converter = new d();
		// The converter's state is read after the write, so it must be the same instance passed
		// here.
		JsonObject document = ReportDesignJson.writeDocument(def, converter);

		var out = new JsonObject();
		// The value ReportResolver.reference picks: the designGuid when set, else the numeric
		// reference as text.
		out.add("report", ReportResolver.reference(def));
		out.add("document", document);
		// The warnings key appears only when converter.e() holds; the double cast through raw List
		// lets c() be walked as d.a entries, each added by its toString.
		if (converter.e()) {
			var warnings = new JsonArray();
			for (d.a w : (List<d.a>) (List) converter.c()) warnings.add(w.toString());
			out.add("warnings", warnings);
		}

		return McpToolResult.text(out.toString());
	}
}
