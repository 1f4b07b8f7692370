package com.quaneria.erp.migration.mcp.report;

import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.system.objects.ReportDefinition;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Shared report resolution for the {@code report_*} tools: a report is named by its code
 * (plus, for codes that exist on several screens, the WP name), its designGuid, or its
 * numeric reference.
 */
final class ReportResolver {

	private ReportResolver() {}

	/** Finds the report; throws {@link MigrationMcpSupport.ToolFailure} when it cannot be found or is ambiguous. */
	static ReportDefinition locate(IProgressMonitor pm, String report, String wpName) throws Exception {
		var dao = OrkestraService.getReportDAO();

		// An all-digit name is only ever treated as a reference, so a report whose code is all
		// digits cannot be found by code. More than 19 digits overflow parseLong, which throws
		// NumberFormatException.
		if (report.matches("\\d+")) {
			var byReference = dao.getByReference(pm, Long.parseLong(report));
			if (byReference.isEmpty())
				throw new MigrationMcpSupport.ToolFailure("No report with the reference " + report + ".");
			return byReference.get();
		}

		// Any 36 characters of hex digits and dashes count as a GUID. When no report has it, the
		// name is tried as a code.
		if (report.matches("[0-9a-fA-F-]{36}")) {
			var byGuid = dao.getByDesignGuid(report);
			if (byGuid.isPresent()) return byGuid.get();
		}

		// With a wpName only the exact screen counts; other screens with the code are listed in
		// the error, never returned.
		if (wpName != null) {
			var exact = dao.getByWpAndCode(pm, wpName, report);
			if (exact.isPresent()) return exact.get();
			throw notFound(report, wpName, OrkestraService.getReportDAO().getByCode(pm, report));
		}

		var reports = OrkestraService.getReportDAO().getByCode(pm, report);
		// A code that exists on one screen alone needs no wpName.
		if (reports.size() == 1) return reports.get(0);
		if (reports.isEmpty()) throw notFound(report, null, reports);

		var screens = new StringBuilder();
		for (var def : reports) {
			screens.append("\n  wpName=").append(def.getWPName())
					.append(" reference=").append(def.getReference());
		}
		throw new MigrationMcpSupport.ToolFailure("The report code '" + report + "' exists on several screens; re-call with 'wpName':" + screens);
	}

	/** Reloads the full definition by its id. */
	static ReportDefinition load(IProgressMonitor pm, ReportDefinition def) throws Exception {
		// def.getId() must be set, or longValue throws NullPointerException.
		return OrkestraService.getReportDAO().getById(def.getId().longValue()).orElse(def);
	}

	/** The report as the tools describe it: code, description, screen, designGuid and reference. */
	static JsonObject describe(ReportDefinition def) {
		var out = new JsonObject();
		out.add("code", def.getCode());
		MigrationMcpSupport.addIfSet(out, "description", def.getDescription());
		out.add("wpName", def.getWPName());
		MigrationMcpSupport.addIfSet(out, "designGuid", def.getDesignGuid());
		out.add("reference", String.valueOf(def.getReference()));
		return out;
	}

	/** The reference tools can reuse as {@code report} for the exact same definition. */
	static String reference(ReportDefinition def) {
		String guid = def.getDesignGuid();
		return guid != null ? guid : String.valueOf(def.getReference());
	}

	/**
	 * Only builds the failure; the caller throws it.
	 */
	private static MigrationMcpSupport.ToolFailure notFound(String report, String wpName, List<ReportDefinition> sameCode) {
		String qualifier = wpName != null ? " on screen '" + wpName + "'" : "";
		if (sameCode.isEmpty())
			return new MigrationMcpSupport.ToolFailure("No report with code '" + report + "'" + qualifier + ".");

		var screens = new StringBuilder();
		for (var def : sameCode) {
			screens.append("\n  wpName=").append(def.getWPName())
					.append(" reference=").append(def.getReference());
		}
		return new MigrationMcpSupport.ToolFailure("No report '" + report + "'" + qualifier + ", but other screens have one with this code:" + screens);
	}
}
