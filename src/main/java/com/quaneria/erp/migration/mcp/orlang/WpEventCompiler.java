package com.quaneria.erp.migration.mcp.orlang;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.string.ae;
import com.quaneria.common.customization.WorkProductFormEventEntry;
import com.quaneria.common.customization.WorkProductFormEventModel;
import com.quaneria.common.customization.compiler.CustomizationCompileEventException;
import com.quaneria.common.customization.compiler.c;
import com.quaneria.common.customization.compiler.d;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.orlang.b.b;
import com.quaneria.orlang.b.p;
import com.quaneria.orlang.java.i;
import com.quaneria.orlang.model.CompileScriptException;
import com.quaneria.orlang.scope.LanguageProblemType;
import com.quaneria.orlang.scope.v;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.compiler.IProblem;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Compiles the work product form event Orlang scripts: each script is parsed on its own, then
 * the whole model is compiled into a class. Emits one diagnostic per problem.
 */
@Keep
@KeepClassMembers
public final class WpEventCompiler
{

	/**
	 * Only static methods are offered; no instance is ever created.
	 */
	private WpEventCompiler()
	{
	}

	/**
	 * Parses and compiles <code>model</code>. Appends to <code>diagnostics</code>.
	 *
	 * @param entityClass the entity the model binds to
	 * @param model the model
	 * @param diagnostics the diagnostics sink
	 * @return true when the model compiles without error problems
	 */
	public static boolean compile(Class<?> entityClass, WorkProductFormEventModel model, JsonArray diagnostics)
	{
		// Collects errors across every entry, so all scripts are parsed and reported instead of
		// stopping at the first broken one.
		boolean error = false;

		//parse each event on its own so a broken script is pinpointed
		for (Iterator<WorkProductFormEventEntry> iter = model.iterator(); iter.hasNext();)
		{
			WorkProductFormEventEntry entry = iter.next();

			// Entries without script code are skipped here only; the whole model, these entries
			// included, still goes to the class compile.
			if (ae.isEmpty(entry.getScriptCode()))
				continue;

			v[] scope = parse(entityClass, entry.getType(), entry.getScriptCode());

			// Diagnostics are recorded for every parsed script, warnings included, before checking
			// for errors.
			MigrationMcpSupport.collectDiagnostics(diagnostics, entry.c(), scope);

			// The or-assignment keeps an error from an earlier script when later scripts parse
			// cleanly.
			error |= hasError(scope);
		}

		//skip the class compile when a script did not parse
		if (error)
			return false;

		return compileClass(entityClass, model, diagnostics);
	}

	/**
	 * Parses one event script with the work product event environment of its entity.
	 *
	 * @param entityClass the entity class
	 * @param type the event type
	 * @param source the Orlang source
	 * @return the problems
	 */
	public static v[] parse(Class<?> entityClass, int type, String source)
	{
		i environment = OrlangMcpSupport.createWpEventEnvironment(entityClass, type);

		b unit = p.a(environment, source);
		// A null unit yields no problems, so it counts as a clean parse.
		if (unit == null)
			return new v[0];

		List<v> problems = unit.b();

		return problems.toArray(new v[problems.size()]);
	}

	private static boolean compileClass(Class<?> entityClass, WorkProductFormEventModel model, JsonArray diagnostics)
	{
		// The class compile uses this environment, not the per-entity event environment that parse
		// builds.
		i environment = d.a();

		WpEventCompileJob job = new WpEventCompileJob(new c(environment), entityClass, model);

		try
		{
			// The class loading step below runs only when this compile returns without throwing.
			job.compile(new NullProgressMonitor());

			//load the compiled classes too
			job.loadClasses(environment.getContextClassLoader());

			return true;
		}
		catch (CustomizationCompileEventException e)
		{
			WorkProductFormEventEntry entry = null;

			if (e.getModel() instanceof WorkProductFormEventEntry)
				entry = (WorkProductFormEventEntry) e.getModel();

			// Falls back to the exception itself when it has no cause, so the message never comes
			// from a null.
			Throwable cause = e.getCause() != null ? e.getCause() : e;

			MigrationMcpSupport.addDiagnostic(diagnostics, entry != null ? entry.c() : "customization", "ERROR", null,
					MigrationMcpSupport.messageOf(cause));

			return false;
		}
		catch (CompileScriptException e)
		{
			String generatedSource = job.generatedSource();
			// The -1 limit keeps trailing empty lines, so index line - 1 matches the 1-based
			// problem line; "a\nb\n" gives three elements.
			String[] lines = generatedSource != null ? generatedSource.split("\n", -1) : new String[0];

			//map the generated source lines back to the event owning them
			for (IProblem problem : e.getProblems())
			{
				int line = problem.getSourceLineNumber();

				JsonObject diagnostic = MigrationMcpSupport.addDiagnostic(diagnostics, eventAt(lines, line, model),
						problem.isError() ? "ERROR" : "WARN", null, problem.getMessage());

				diagnostic.add("generatedJavaLine", line);

				// Lines of 0 or past the end still report generatedJavaLine but get no source
				// text.
				if (line > 0 && line <= lines.length)
					diagnostic.add("generatedJava", lines[line - 1].trim());
			}

			// Warnings alone still count as a successful compile.
			return !hasErrorProblem(e.getProblems());
		}
		catch (Exception e)
		{
			MigrationMcpSupport.addDiagnostic(diagnostics, "customization", "ERROR", null,
					MigrationMcpSupport.messageOf(e));

			return false;
		}
	}

	/**
	 * Finds the declared event method owning <code>line</code>, "generatedJava" when none does.
	 */
	private static String eventAt(String[] lines, int line, WorkProductFormEventModel model)
	{
		// Walks upward from the problem line to the nearest event method declaration; a line past
		// the end starts from the last line, and a line of 0 or less skips the loop and yields
		// "generatedJava".
		for (int i = Math.min(line, lines.length) - 1; i >= 0; i--)
		{
			for (Iterator<WorkProductFormEventEntry> iter = model.iterator(); iter.hasNext();)
			{
				WorkProductFormEventEntry entry = iter.next();

				// The leading space and the parenthesis keep a name from matching inside a longer
				// identifier; entries with a null c() are never matched.
				if (entry.c() != null && lines[i].contains(" " + entry.c() + "("))
					return entry.c();
			}
		}

		return "generatedJava";
	}

	private static boolean hasError(v[] problems)
	{
		if (problems == null)
			return false;

		for (v problem : problems)
			if (problem != null && problem.d() == LanguageProblemType.ERROR)
				return true;

		return false;
	}

	private static boolean hasErrorProblem(IProblem[] problems)
	{
		if (problems == null)
			return false;

		for (IProblem problem : problems)
			if (problem != null && problem.isError())
				return true;

		return false;
	}
}
