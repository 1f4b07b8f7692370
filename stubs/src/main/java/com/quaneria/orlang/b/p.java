/* Stand-in for the Orlang parser entry points: a script is the body of a Java method (an expression in expression mode), checked by the JDT parser; problems carry "line:column" locations. */
package com.quaneria.orlang.b;

import com.quaneria.base.util.r;
import com.quaneria.orlang.java.d;
import com.quaneria.orlang.java.f;
import com.quaneria.orlang.scope.LanguageProblemType;
import com.quaneria.orlang.scope.l;
import com.quaneria.orlang.scope.v;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;

public final class p
{
	private p()
	{
	}

	/** Parses a script body. */
	public static b a(l scope, String script)
	{
		return parse(script, ASTParser.K_STATEMENTS);
	}

	/** Parses an expression. */
	public static b b(l scope, String expression)
	{
		return parse(expression, ASTParser.K_EXPRESSION);
	}

	/** Parses the script and compiles it into one class with the methods of the unit it is merged onto (null: alone). */
	public static e b(l scope, e unit, String scriptName, String mergedText)
	{
		return compile(scope, unit, scriptName, mergedText, true);
	}

	/**
	 * Parses and, when the parse is clean, generates and compiles the class; JDT problems inside the script are
	 * located in the script, the others are reported as generated-code problems.
	 */
	public static e compile(l scope, e previous, String scriptName, String text, boolean statements)
	{
		b parsed = statements ? a(scope, text) : b(scope, text);
		v[] parseProblems = parsed.b().toArray(new v[0]);
		if (q.a(parseProblems))
			return new e(parsed.a(), parseProblems);
		j generator = new j(scope, scriptName);
		generator.merge(previous != null ? previous.e() : null);
		String source = generator.a(parsed.a(), statements);
		d javaUnit = new d(source, generator.f(), generator.e());
		IProblem[] javaProblems = f.a(scope.getContextClassLoader(), new d[] { javaUnit }, null, r.c());
		List<v> problems = new ArrayList<>(parsed.b());
		for (IProblem problem : javaProblems)
			problems.add(toScript(problem, source, generator.bodyLine(), statements ? 0 : "return (".length()));
		e unit = new e(parsed.a(), problems.toArray(new v[0]));
		if (javaUnit.b() != null)
		{
			unit.a(new d[] { javaUnit });
			unit.a(generator);
		}
		return unit;
	}

	private static v toScript(IProblem problem, String source, int bodyLine, int columnShift)
	{
		LanguageProblemType type = problem.isError() ? LanguageProblemType.ERROR : LanguageProblemType.WARN;
		int line = problem.getSourceLineNumber();
		// the source ends with the body, the method's and the class's closing lines
		if (line < bodyLine || line > lines(source) - 3)
			return new v(problem.getID(), "Generated code: " + problem.getMessage(), null, type);
		int column = problem.getSourceStart() - lineStart(source, line) - (line == bodyLine ? columnShift : 0);
		return new v(problem.getID(), problem.getMessage(), (line - bodyLine + 1) + ":" + Math.max(0, column), type);
	}

	private static b parse(String text, int kind)
	{
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setKind(kind);
		parser.setCompilerOptions(Map.of("org.eclipse.jdt.core.compiler.source", "17", "org.eclipse.jdt.core.compiler.compliance", "17"));
		parser.setSource(text.toCharArray());
		ASTNode node = parser.createAST(null);
		List<v> problems = new ArrayList<>();
		if (node.getRoot() instanceof CompilationUnit)
		{
			for (IProblem problem : ((CompilationUnit) node.getRoot()).getProblems())
			{
				int line = lineOf(text, problem.getSourceStart());
				problems.add(new v(problem.getID(), problem.getMessage(), line + ":" + (problem.getSourceStart() - lineStart(text, line)),
						problem.isError() ? LanguageProblemType.ERROR : LanguageProblemType.WARN));
			}
		}
		else if (kind == ASTParser.K_EXPRESSION && (node.getFlags() & ASTNode.MALFORMED) != 0)
		{
			problems.add(new v(-1, "Syntax error in the expression", "1:0", LanguageProblemType.ERROR));
		}
		return new b(text, problems);
	}

	private static int lines(String text)
	{
		return text.split("\n", -1).length;
	}

	/** The 1-based line of an offset. */
	private static int lineOf(String text, int offset)
	{
		int line = 1;
		for (int index = 0; index < Math.min(offset, text.length()); index++)
			if (text.charAt(index) == '\n')
				line++;
		return line;
	}

	/** The offset where a 1-based line starts. */
	private static int lineStart(String text, int line)
	{
		int offset = 0;
		for (int current = 1; current < line && offset >= 0; current++)
			offset = text.indexOf('\n', offset) + 1;
		return Math.max(0, offset);
	}
}
