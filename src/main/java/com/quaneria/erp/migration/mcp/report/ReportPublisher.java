package com.quaneria.erp.migration.mcp.report;

import com.quaneria.designer.report.json.d;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.erp.migration.report.ReportMigrator;
import com.quaneria.relax.system.impex.ReportDesignJson;
import com.quaneria.relax.system.objects.ReportDefinition;
import com.quaneria.workbench.wp.WPDefinition;
import com.quaneria.workbench.wp.WPRegistry;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Publishing for the report tools: parses format v1 report design JSON into a
 * {@link ReportDefinition}, then creates or updates it and compiles it before saving.
 * The saves run through {@link #run}.
 */
final class ReportPublisher {

	/** A publish request: the imported definition plus what the converter could not map 1:1. */
	static final class Document {
		final ReportDefinition definition;
		final d warnings;

		Document(ReportDefinition definition, d warnings) {
			this.definition = definition;
			this.warnings = warnings;
		}
	}

	/** A finished publish: the saved definition and whether an existing report was updated. */
	static final class Result {
		final ReportDefinition definition;
		final boolean updatedExisting;

		Result(ReportDefinition definition, boolean updatedExisting) {
			this.definition = definition;
			this.updatedExisting = updatedExisting;
		}
	}

	/** A compiled, unpublished design ready to run: its definition, screen and whether publishing would update a report. */
	static final class Preview {
		final ReportDefinition definition;
		final WPDefinition<?> wp;
		final boolean updatesExisting;

		Preview(ReportDefinition definition, WPDefinition<?> wp, boolean updatesExisting) {
			this.definition = definition;
			this.wp = wp;
			this.updatesExisting = updatesExisting;
		}
	}

	private ReportPublisher() {}

	/** Runs {@code action} through the report client controller and returns its result. */
	static <T> T run(ReportAction<T> action) throws Exception {
		return IReportClientController.run(action);
	}

	@FunctionalInterface
	interface ReportAction<T> {
		T run() throws Exception;
	}

	/** Parses and imports {@code json} into a new definition; nothing is saved here. */
	static Document parse(String json) throws Exception {
		ReportDefinition def = new ReportDefinition();
		d warnings = new d();
		ReportDesignJson.readDocument(json, def, warnings);
		return new Document(def, warnings);
	}

	/** Parses and compiles {@code json} as publish would, saving nothing; every failure is a {@link MigrationMcpSupport.ToolFailure}. */
	static Document compile(String json) throws Exception {
		Document document = parse(json);
		try {
			ReportMigrator.compile(new NullProgressMonitor(), document.definition);
		} catch (MigrationMcpSupport.ToolFailure failure) {
			throw new MigrationMcpSupport.ToolFailure(failure.getMessage() + warningsText(document.warnings));
		} catch (Exception e) {
			throw new MigrationMcpSupport.ToolFailure("The design does not compile: " + MigrationMcpSupport.messageOf(e)
					+ warningsText(document.warnings));
		}
		return document;
	}

	/** The screen of a compiled design and whether publishing it would update an existing report. */
	static Preview prepare(IProgressMonitor pm, Document document) throws Exception {
		ReportDefinition def = document.definition;
		WPDefinition<?> wp = WPRegistry.a(def.getWPName(), def.getClassHash());
		if (wp == null)
			throw new MigrationMcpSupport.ToolFailure("The screen '" + def.getWPName() + "' is not available in this client.");
		boolean updatesExisting = OrkestraService.getReportDAO().getByDesignGuid(def.getDesignGuid())
				.or(() -> OrkestraService.getReportDAO().getByWpAndCode(pm, def.getWPName(), def.getCode()))
				.isPresent();
		return new Preview(def, wp, updatesExisting);
	}

	/**
	 * Updates the report with the same designGuid, or else the same code on the same screen, or
	 * creates a new one; the definition is compiled before it is saved.
	 */
	static Result publish(IProgressMonitor pm, Document document) throws Exception {
		ReportDefinition imported = document.definition;

		// The designGuid is tried first. When it matches, that report is updated even if the
		// wpName and code in the document point at another one, and it takes over the new wpName
		// and code.
		ReportDefinition existing = OrkestraService.getReportDAO().getByDesignGuid(imported.getDesignGuid())
				.or(() -> OrkestraService.getReportDAO().getByWpAndCode(pm, imported.getWPName(), imported.getCode()))
				.orElse(null);

		boolean updated = existing != null;
		ReportDefinition target = imported;
		if (updated) {
			// Only these fields are copied, so the existing row keeps its id and every field not
			// listed here.
			existing.setWPName(imported.getWPName());
			existing.setCode(imported.getCode());
			existing.setDescription(imported.getDescription());
			existing.setReportType(imported.getReportType());
			if (imported.getDesignGuid() != null)
				existing.setDesignGuid(imported.getDesignGuid());
			existing.setStatus(imported.getStatus());
			existing.setQuery(imported.getQuery());
			existing.setDesign(imported.getDesign());
			target = existing;
		}

		// Compiling before the save means a compile exception skips the save entirely.
		ReportMigrator.compile(pm, target);
		OrkestraService.getReportDAO().save(pm, target);

		return new Result(target, updated);
	}

	/** Numeric reference of a published definition, reloaded by its id. */
	static Object referenceOf(IProgressMonitor pm, ReportDefinition saved) throws Exception {
		// Reloaded so the reference comes from the stored row; the saved object is used when the
		// id lookup finds nothing.
		return OrkestraService.getReportDAO().getById(saved.getId().longValue()).orElse(saved).getReference();
	}

	/** The converter's warnings as text for an error message, or an empty string. */
	static String warningsText(d warnings) {
		// Returns "" when there is nothing to add, so callers can append the result
		// unconditionally.
		if (warnings == null || !warnings.e()) return "";
		var sb = new StringBuilder("\nSkipped:");
		for (d.a w : (List<d.a>) (List) warnings.c()) sb.append("\n  ").append(w);
		return sb.toString();
	}
}
