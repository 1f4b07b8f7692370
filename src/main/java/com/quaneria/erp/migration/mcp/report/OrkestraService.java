package com.quaneria.erp.migration.mcp.report;

import com.quaneria.base.filter.IFilterCondition;
import com.quaneria.bui.filter.a;
import com.quaneria.common.data.hibernate.o;
import com.quaneria.common.rmi.interfaces.FactoryReadParams;
import com.quaneria.relax.system.objects.ReportDefinition;
import com.quaneria.workbench.common.ai;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Service locator of the report tools: the report store, read and saved through the client's
 * data facade.
 */
final class OrkestraService {

	private static final ReportDAO REPORTS = new ReportDAO();

	private OrkestraService() {}

	static ReportDAO getReportDAO() {
		return REPORTS;
	}

	/** The store of report definitions: lookups and the save. */
	static final class ReportDAO {

		Optional<ReportDefinition> getByReference(IProgressMonitor pm, long reference) throws Exception {
			return first(find(pm, a.a("reference", reference)));
		}

		/** Empty for a null or unknown designGuid. */
		Optional<ReportDefinition> getByDesignGuid(String guid) {
			if (guid == null) return Optional.empty();
			return first(findUnchecked(new NullProgressMonitor(), a.a("designGuid", guid)));
		}

		Optional<ReportDefinition> getByWpAndCode(IProgressMonitor pm, String wpName, String code) {
			return first(findUnchecked(pm, a.a("wpName", wpName), a.a("code", code)));
		}

		/** Every screen's report with this code. */
		List<ReportDefinition> getByCode(IProgressMonitor pm, String code) throws Exception {
			return find(pm, a.a("code", code));
		}

		/** The full definition. */
		Optional<ReportDefinition> getById(long id) throws Exception {
			return Optional.ofNullable((ReportDefinition) ai.a(new NullProgressMonitor(), ReportDefinition.class,
					new FactoryReadParams(ReportDefinition.class, -1, id)));
		}

		/** Inserts or updates {@code def} and sets its reference; a definition without a designGuid gets a new one. */
		void save(IProgressMonitor pm, ReportDefinition def) throws Exception {
			if (def.getDesignGuid() == null)
				def.setDesignGuid(UUID.randomUUID().toString());
			ReportDefinition saved = (ReportDefinition) ai.a(pm, def, 2);
			def.setReference(saved.getReference());
		}

		private static List<ReportDefinition> find(IProgressMonitor pm, IFilterCondition... conditions) throws Exception {
			ReportDefinition[] found = (ReportDefinition[]) ai.a(pm, ReportDefinition.class, -1, 0, conditions,
					o.a("reference"), null, 0);
			return found != null ? Arrays.asList(found) : List.of();
		}

		private static List<ReportDefinition> findUnchecked(IProgressMonitor pm, IFilterCondition... conditions) {
			try {
				return find(pm, conditions);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}

		private static Optional<ReportDefinition> first(List<ReportDefinition> found) {
			return found.isEmpty() ? Optional.empty() : Optional.of(found.get(0));
		}
	}
}
