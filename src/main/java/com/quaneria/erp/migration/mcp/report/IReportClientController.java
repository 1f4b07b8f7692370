package com.quaneria.erp.migration.mcp.report;

/**
 * Runs report work for the report tools on the calling thread, with the class loader that loads
 * JasperReports and its extensions as the context class loader.
 */
interface IReportClientController {

	/** Runs {@code action} and returns its result; the context class loader is restored afterwards. */
	static <T> T run(ReportPublisher.ReportAction<T> action) throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(IReportClientController.class.getClassLoader());
		try {
			return action.run();
		} finally {
			thread.setContextClassLoader(previous);
		}
	}
}
