package com.quaneria.erp.migration.excel.script;

import com.quaneria.base.string.ae;
import com.quaneria.erp.migration.mcp.MigrationHeadlessCompiler;
import com.quaneria.erp.migration.objects.ExcelImportTemplate;
import com.quaneria.orlang.java.Scriptlet;
import com.quaneria.orlang.scope.LanguageProblemType;
import com.quaneria.orlang.scope.OrlangFunction;
import com.quaneria.orlang.scope.OrlangParameter;
import com.quaneria.orlang.scope.OrlangTypes;
import com.quaneria.orlang.scope.l;
import com.quaneria.orlang.scope.v;

/**
 * Compiles the row script of an Excel import template: the body of {@code importRow(item)}, run
 * for every imported record before it is saved, with the record in reach as {@code item}.
 */
public class RowScriptCompiler
{
	/** The name of the generated scriptlet. */
	private static final String SCRIPT_NAME = "ExcelImportRowScriptlet";
	/** The method the script is the body of. */
	public static final String FUNCTION = "importRow";

	/**
	 * Compiles the template's script for records of the item class and stores the compiled
	 * bytes in the template. Blank source removes them.
	 *
	 * @return null when it compiled (or there is nothing to compile), otherwise the errors
	 */
	public String compile(ExcelImportTemplate template, Class<?> itemClass)
	{
		if (ae.normalize(template.getScriptCode()) == null)
		{
			template.setScriptData(null);
			return null;
		}
		l scope = new l();
		scope.setScriptletClass(Scriptlet.class);
		scope.setContextClassLoader(Thread.currentThread().getContextClassLoader());
		scope.setSurroundingFunction(new OrlangFunction(FUNCTION, "Runs for every imported record before it is saved.",
				OrlangTypes.VOID, new OrlangParameter("item", "The record the row fills.", OrlangTypes.typeOf(itemClass))));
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
