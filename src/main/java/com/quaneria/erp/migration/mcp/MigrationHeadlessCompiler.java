package com.quaneria.erp.migration.mcp;

import com.quaneria.base.string.ae;
import com.quaneria.base.util.r;
import com.quaneria.orlang.b.b;
import com.quaneria.orlang.b.e;
import com.quaneria.orlang.b.j;
import com.quaneria.orlang.b.p;
import com.quaneria.orlang.b.q;
import com.quaneria.orlang.java.d;
import com.quaneria.orlang.java.f;
import com.quaneria.orlang.scope.LanguageProblemType;
import com.quaneria.orlang.scope.l;
import com.quaneria.orlang.scope.v;

import java.util.List;

import org.eclipse.jdt.core.compiler.IProblem;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * UI-free compile pipeline that an MCP tool drives without opening the editor: parse, then
 * generate Java, then the JDT compile.
 *
 * <p>A parse/generate/javac failure is an ordinary outcome, not an exception - it comes back in
 * the {@link Outcome} carrying problems, so the caller can hand the model precise diagnostics.
 */
@Keep
@KeepClassMembers
public final class MigrationHeadlessCompiler
{
	private MigrationHeadlessCompiler()
	{
	}

	/**
	 * Parse and (when valid) compile one property script against the language scope.
	 *
	 * <p>No javac run is done when the parse already failed - its errors are returned directly.
	 *
	 * @param scope      the language scope the script resolves against.
	 * @param scriptName the property name, passed to the Java generator.
	 * @param scriptText the ORLang source to compile; blank yields a skipped outcome.
	 * @return the outcome with the compiled {@link e} (or a parse-failure {@link e})
	 *         and the diagnostics.
	 */
	public static Outcome compile(l scope, String scriptName, String scriptText)
	{
		Outcome outcome = new Outcome();

		// Blank text returns at once with problems still the empty array and unit null, so a
		// skipped outcome never carries a unit.
		if (ae.isEmpty(scriptText))
		{
			outcome.skipped = true;
			return outcome;
		}

		b statement = p.a(scope, scriptText);
		if (statement == null)
		{
			// A null parse result leaves unit null, so callers must read problems rather than unit
			// on this path.
			outcome.problems = new v[] { syntheticError("The script could not be parsed.") };
			return outcome;
		}

		List<v> problemList = statement.b();
		v[] problems = problemList.toArray(new v[problemList.size()]);
		// These parse problems stay in the outcome when compilation goes on, and the final unit
		// below reuses them unless javac reports anything.
		outcome.problems = problems;

		if (q.a(problems) == true)
		{
			// Parse errors; generate Java and run javac only on a clean parse.
			outcome.unit = new e(statement.a(), problems);
			return outcome;
		}

		j javaGenerator = new j(scope, scriptName);
		javaGenerator.a(scope.getLocalFunctionThrows());
		javaGenerator.c(scope.getScriptletClass());
		javaGenerator.d(scope.getScriptletParamClass());

		String javaCode = javaGenerator.a(statement.a(), true);
		if (ae.isEmpty(javaCode) == true)
		{
			// Unit also stays null here, as on the unparsable path.
			outcome.problems = new v[] { syntheticError("The script produced no Java code to compile.") };
			return outcome;
		}

		d javaUnit = new d(javaCode, javaGenerator.f(), javaGenerator.e());
		d[] javaUnits = new d[] { javaUnit };

		v[] javaProblems = runJavac(scope, javaUnits);

		if (javaProblems.length > 0)
		{
			// Javac problems replace the parse problems instead of being appended, so parse-phase
			// entries are dropped once javac reports anything.
			outcome.problems = javaProblems;
			outcome.unit = new e(statement.a(), javaProblems);
			// When q.a is false for the javac problems, flow falls through, and the unit built
			// here is replaced by the final one below.
			if (q.a(javaProblems) == true)
				return outcome;
		}

		// outcome.problems now holds the javac problems if any were reported, otherwise the parse
		// problems.
		e unit = new e(statement.a(), outcome.problems);
		unit.a(javaUnits);
		unit.a(javaGenerator);

		outcome.unit = unit;
		// javaUnit is set only on this path, after every early return was passed.
		outcome.javaUnit = javaUnit;
		return outcome;
	}

	/**
	 * Merge one edited source into an already-compiled unit and validate the whole.
	 *
	 * <p>With no pre-compiled unit there is nothing to merge into, so this delegates to
	 * {@link #compile}.
	 *
	 * @param scope      the language scope for the merged source.
	 * @param unit       the already-compiled unit, or {@code null} to compile fresh.
	 * @param scriptName the property name.
	 * @param mergedText the source to merge.
	 * @return the outcome with the re-compiled {@link e} and diagnostics.
	 */
	public static Outcome compileMerged(l scope, e unit, String scriptName, String mergedText)
	{
		Outcome outcome = new Outcome();

		if (ae.isEmpty(mergedText) == true)
		{
			outcome.skipped = true;
			// The caller's unit is handed back untouched, so a blank merge keeps what the caller
			// already had.
			outcome.unit = unit;
			return outcome;
		}

		// Without a pre-compiled unit there is nothing to merge into, so a full compile is done.
		if (unit == null || unit.e() == null)
		{
			return compile(scope, scriptName, mergedText);
		}

		e mergedUnit = p.b(scope, unit, scriptName, mergedText);
		if (mergedUnit == null)
		{
			// Unit is null here even though a unit was passed in.
			outcome.problems = new v[] { syntheticError("Merging the script failed.") };
			return outcome;
		}

		v[] problems = mergedUnit.b();
		outcome.problems   = (problems != null) ? problems : new v[0];
		outcome.unit       = mergedUnit;

		if (q.a(outcome.problems) == false)
			// javaUnit is set only when the merge carries no errors.
			outcome.javaUnit = mergedUnit.c();

		return outcome;
	}

	/** Runs JDT over the generated Java units, returning its diagnostics as language problems. */
	private static v[] runJavac(l scope, d[] javaUnits)
	{
		IProblem[] jdtProblems = f.a(scope.getContextClassLoader(), javaUnits, null, r.c());

		if (jdtProblems == null || jdtProblems.length == 0)
			return new v[0];

		v[] problems = new v[jdtProblems.length];
		for (int idx = 0; idx < jdtProblems.length; idx++)
			problems[idx] = new v(100, "Generated code: " + jdtProblems[idx].getMessage(), null, jdtProblems[idx].isError() ? LanguageProblemType.ERROR : LanguageProblemType.WARN);

		return problems;
	}

	private static v syntheticError(String message)
	{
		return new v(-1, message, null, LanguageProblemType.ERROR);
	}

	/**
	 * The result of one compile. {@code javaUnit} is set only when the compile carries no errors.
	 */
	@Keep
	@KeepClassMembers
	public static class Outcome
	{
		public e                      unit;
		/**
		 * Every path assigns a non-null array, so problems is never null for callers.
		 */
		public v[]                    problems = new v[0];
		public d                      javaUnit;
		/** True when blank source meant no compile ran. */
		public boolean                skipped;

		public boolean hasError()
		{
			return q.a(problems);
		}
	}
}
