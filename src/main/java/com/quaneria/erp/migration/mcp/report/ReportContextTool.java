/*
 * Answers the report_context tool call with one JSON object: optionally the guide text from f.a()
 * plus fixed client notes, then a list of screens for the report header. Screens come from the
 * definitions in WPRegistry.f(). One is kept per WP class that has an item class, and wpFilter
 * filters them case-insensitively against class name, caption and entity simple name. Up to
 * MAX_SCREENS rows are held in a TreeMap so they come out sorted by class name. A separate count
 * of all matches decides whether a truncation note is added.
 */
package com.quaneria.erp.migration.mcp.report;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.string.ae;
import com.quaneria.bui.wp.ServerWPDefinition;
import com.quaneria.designer.report.json.f;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.workbench.wp.WPRegistry;

import java.util.HashSet;
import java.util.Locale;
import java.util.TreeMap;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Hands over what an agent needs to write a report as Orkestra report design JSON (format v1) and
 * {@link ReportPublishTool publish} it: the authoring specification ({@link f#a()}) and the screens (WPs) a
 * report can be attached to.
 */
@Keep
@KeepClassMembers
public class ReportContextTool implements McpTool {

	/** Most screens listed in one answer. */
	private static final int MAX_SCREENS = 150;

	@Override
	public String getName() {
		return "report_context";
	}

	@Override
	public String getDescription() {
		return "Return what is needed to write an Orkestra report as report design JSON (format v1) and publish it with "
				+ "report_publish: the complete authoring specification, and the screens (WPs) a report can be attached "
				+ "to, with the 'wpName' to put in the report header. Use 'wpFilter' to search screens by WP class name, "
				+ "caption or entity. Read the specification before writing the first report. For a query data source, "
				+ "write and save the DataProjectionQuery with the query_* tools first (forReport=true).";
	}

	@Override
	public JsonObject getInputSchema() {
		JsonObject props = new JsonObject();
		props.add("wpFilter", MigrationMcpSupport.schemaProp("string",
				"Restrict the screen list to WP names, captions or entities containing this text (e.g. 'Invoice', 'Fatura')."));
		props.add("includeGuide", MigrationMcpSupport.schemaProp("boolean",
				"Include the authoring specification (default true; pass false once it has been read)."));
		return MigrationMcpSupport.objectSchema(props);
	}

	@Override
	public McpToolResult call(JsonObject args) throws Exception {
		var out = new JsonObject();

		// includeGuide defaults to true, so guide and clientNotes are both sent unless the caller
		// passes false.
		if (MigrationMcpSupport.optBoolean(args, "includeGuide", true)) {
			var guide = f.a();
			// When f.a() yields null a fixed sentence stands in, so "guide" is present whenever
			// includeGuide holds.
			out.add("guide", guide != null ? guide : "The specification is not bundled with this client.");
			out.add("clientNotes", "You are on the desktop client MCP: follow the 'Desktop client MCP' column of "
					+ "the tool table in core rule 8 (report_preview, report_publish, report_get, the 'screens' "
					+ "below for wpName, query_list/query_execute for saved queries). Preview a document with "
					+ "report_preview before publishing; with 'show' the user approves it in the report viewer.");
		}

		// Screens with an entity (item class), once per WP class; the class name is the wpName value.
		String filter = MigrationMcpSupport.optString(args, "wpFilter");
		// The filter is lowered once in Locale.ROOT, and contains lowers each candidate the same
		// way, so matching is case-insensitive and independent of the default locale; a null
		// filter keeps every screen.
		String needle = filter != null ? filter.toLowerCase(Locale.ROOT) : null;

		// Keyed by class name so the rows are emitted sorted by wpName rather than in registry
		// order.
		var shortlist = new TreeMap<String, JsonObject>();
		var distinctClasses = new HashSet<String>();
		int matches = 0;

		for (ServerWPDefinition def : WPRegistry.f()) {
			String className = def.getClass().getName();
			// Definitions without an item class are skipped, and HashSet.add returns false for a
			// class already seen, so only the first qualifying definition of each WP class is
			// considered.
			if (def.getItemClass() == null || !distinctClasses.add(className)) continue;

			String caption = def.getClassDescription();
			String simpleName = def.getItemClass().getSimpleName();
			// A screen passes when any of the three texts contains the needle; e.g. filter "inv"
			// keeps a class named ...InvoiceWP or an entity named Invoice.
			if (needle != null
					&& !contains(className, needle) && !contains(caption, needle) && !contains(simpleName, needle))
				continue;

			// Counts every passing screen, including those past the cap, so the truncation note
			// can state the full number.
			matches++;
			// Once MAX_SCREENS rows are held, later matches are only counted; the kept rows are
			// the first ones met in registry order, sorted afterwards, not necessarily the
			// alphabetically first.
			if (shortlist.size() < MAX_SCREENS) {
				var row = new JsonObject();
				row.add("wpName", className);
				MigrationMcpSupport.addIfSet(row, "caption", caption);
				row.add("entity", simpleName);
				shortlist.put(className, row);
			}
		}

		var screens = new JsonArray();
		for (JsonObject row : shortlist.values()) screens.add(row);
		out.add("screens", screens);

		// E.g. 200 matches with 150 kept adds "200 screens match; ..."; 40 matches add nothing.
		if (matches > shortlist.size()) {
			out.add("screensTruncated",
					matches + " screens match; use 'wpFilter' to narrow the list.");
		}

		return McpToolResult.text(out.toString());
	}

	private static boolean contains(String value, String needle) {
		// Values for which ae.isEmpty holds never match; the needle must already be lowercase, as
		// call prepares it.
		return !ae.isEmpty(value) && value.toLowerCase(Locale.ROOT).contains(needle);
	}
}
