package com.quaneria.erp.migration.excel.script;

import com.quaneria.base.string.ae;
import com.quaneria.erp.migration.mcp.MigrationHeadlessCompiler;
import com.quaneria.erp.migration.objects.ExcelImportTemplate;
import com.quaneria.orlang.java.Scriptlet;
import com.quaneria.orlang.scope.LanguageProblemType;
import com.quaneria.orlang.scope.OrlangTypes;
import com.quaneria.orlang.scope.l;
import com.quaneria.orlang.scope.v;

/**
 * Compiles the row script of an Excel import template: the Orlang code that runs for every
 * imported row, with the record the row fills in reach as {@code item}.
 */
public class a
{
	/** The name of the generated scriptlet. */
	private static final String SCRIPT_NAME = "ExcelImportRowScriptlet";

	/**
	 * Compiles the template's script for records of the item class and stores the compiled
	 * bytes in the template. Blank source removes them.
	 *
	 * @return null when it compiled (or there is nothing to compile), otherwise the errors
	 */
	public String a(ExcelImportTemplate template, Class<?> itemClass)
	{
		if (ae.normalize(template.getScriptCode()) == null)
		{
			template.setScriptData(null);
			return null;
		}
		l scope = new l();
		scope.setScriptletClass(Scriptlet.class);
		scope.setContextClassLoader(Thread.currentThread().getContextClassLoader());
		scope.addVariable("item", OrlangTypes.typeOf(itemClass), "The record the row fills.", true);
		MigrationHeadlessCompiler.Outcome outcome = MigrationHeadlessCompiler.compile(scope, SCRIPT_NAME, template.getScriptCode());
		if (!outcome.hasError() && outcome.javaUnit != null)
		{
			template.setScriptData(outcome.javaUnit.b());
			return null;
		}
		StringBuilder errors = new StringBuilder();
		for (v problem : outcome.problems)
			if (problem.d() == LanguageProblemType.ERROR)
				errors.append(errors.length() > 0 ? "\n" : "").append(problem.e() != null ? problem.e() + ": " : "").append(problem.b());
		return errors.length() > 0 ? errors.toString() : "The row script could not be compiled.";
	}
}
