/* Stand-in for the Orlang JDT compile of generated Java units: ECJ in memory against the classes of a class loader, keeping the class bytes. */
package com.quaneria.orlang.java;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jdt.core.compiler.CharOperation;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.internal.compiler.ClassFile;
import org.eclipse.jdt.internal.compiler.CompilationResult;
import org.eclipse.jdt.internal.compiler.Compiler;
import org.eclipse.jdt.internal.compiler.DefaultErrorHandlingPolicies;
import org.eclipse.jdt.internal.compiler.batch.CompilationUnit;
import org.eclipse.jdt.internal.compiler.classfmt.ClassFormatException;
import org.eclipse.jdt.internal.compiler.classfmt.ClassFileReader;
import org.eclipse.jdt.internal.compiler.env.ICompilationUnit;
import org.eclipse.jdt.internal.compiler.env.INameEnvironment;
import org.eclipse.jdt.internal.compiler.env.NameEnvironmentAnswer;
import org.eclipse.jdt.internal.compiler.impl.CompilerOptions;
import org.eclipse.jdt.internal.compiler.problem.DefaultProblemFactory;

public final class f
{
	private f()
	{
	}

	/**
	 * Compiles the units together against the classes the loader sees and stores their class bytes in them.
	 * Returns every problem JDT reports (errors and warnings), with lines of the generated source.
	 */
	public static IProblem[] a(ClassLoader loader, d[] units, Object monitor, Map<String, String> options)
	{
		Map<String, String> settings = new HashMap<>();
		settings.put(CompilerOptions.OPTION_Source, "17");
		settings.put(CompilerOptions.OPTION_Compliance, "17");
		settings.put(CompilerOptions.OPTION_TargetPlatform, "17");
		if (options != null)
			settings.putAll(options);
		ICompilationUnit[] sources = new ICompilationUnit[units.length];
		Map<String, d> byName = new HashMap<>();
		for (int index = 0; index < units.length; index++)
		{
			sources[index] = new CompilationUnit(units[index].c().toCharArray(), units[index].a().replace('.', '/') + ".java", "UTF-8");
			byName.put(units[index].a(), units[index]);
		}
		List<IProblem> problems = new ArrayList<>();
		Compiler compiler = new Compiler(new LoaderEnvironment(loader), DefaultErrorHandlingPolicies.proceedWithAllProblems(),
				new CompilerOptions(settings), result -> accept(result, byName, problems), new DefaultProblemFactory(Locale.ENGLISH));
		compiler.compile(sources);
		return problems.toArray(new IProblem[0]);
	}

	private static void accept(CompilationResult result, Map<String, d> units, List<IProblem> problems)
	{
		if (result.getProblems() != null)
			problems.addAll(List.of(result.getProblems()));
		if (result.hasErrors())
			return;
		String unitName = new String(result.getFileName()).replace('/', '.');
		d unit = units.get(unitName.substring(0, unitName.length() - ".java".length()));
		for (ClassFile classFile : result.getClassFiles())
		{
			String name = new String(CharOperation.concatWith(classFile.getCompoundName(), '.'));
			unit.classFiles().put(name, classFile.getBytes());
			if (name.equals(unit.a()))
				unit.a(classFile.getBytes());
		}
	}

	/** The types JDT looks up, read as class files through the loader. */
	private static final class LoaderEnvironment implements INameEnvironment
	{
		private final ClassLoader loader;

		LoaderEnvironment(ClassLoader loader)
		{
			this.loader = loader;
		}

		@Override
		public NameEnvironmentAnswer findType(char[][] compoundTypeName)
		{
			String name = new String(CharOperation.concatWith(compoundTypeName, '/'));
			try (InputStream in = loader.getResourceAsStream(name + ".class"))
			{
				if (in == null)
					return null;
				return new NameEnvironmentAnswer(new ClassFileReader(in.readAllBytes(), (name + ".class").toCharArray(), true), null);
			}
			catch (IOException | ClassFormatException e)
			{
				return null;
			}
		}

		@Override
		public NameEnvironmentAnswer findType(char[] typeName, char[][] packageName)
		{
			return findType(CharOperation.arrayConcat(packageName, typeName));
		}

		@Override
		public boolean isPackage(char[][] parentPackageName, char[] packageName)
		{
			if (packageName.length == 0 || !Character.isLowerCase(packageName[0]))
				return false;
			char[][] name = parentPackageName == null ? new char[][] { packageName } : CharOperation.arrayConcat(parentPackageName, packageName);
			return loader.getResource(new String(CharOperation.concatWith(name, '/')) + ".class") == null;
		}

		@Override
		public void cleanup()
		{
		}
	}
}
