/*
 * Holds two empty nested classes, Filter implementing av.c and Source, each with a private
 * constructor.
 */
package com.quaneria.erp.migration.mcp.report;

import com.quaneria.jface.av;

final class ReportTargets {

	private ReportTargets() {}

	static final class Filter implements av.c {

		private Filter() {}
	}

	static final class Source {

		private Source() {}
	}
}
