/* Stand-in for the Orlang Java generator: wraps a script body in a method of a class extending the scope's scriptlet class. */
package com.quaneria.orlang.b;

import com.quaneria.orlang.scope.OrlangFunction;
import com.quaneria.orlang.scope.OrlangParameter;
import com.quaneria.orlang.scope.l;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class j
{
	/** The package of every generated class. */
	public static final String PACKAGE = "com.quaneria.orlang.generated";

	private static final AtomicLong ms_Counter = new AtomicLong();

	private final l      scope;
	private final String className;
	private Class<?>[]   localFunctionThrows;
	private Class<?>     scriptletClass;
	private Class<?>     scriptletParamClass;
	/** The methods generated before (by the units this one is merged onto) and by this generator. */
	private final List<String> methods = new ArrayList<>();
	private int          bodyLine;

	public j(l scope, String scriptName)
	{
		this.scope = scope;
		String simpleName = scriptName != null ? scriptName : "OrlangScript_" + ms_Counter.incrementAndGet();
		this.className = simpleName.indexOf('.') >= 0 ? simpleName : PACKAGE + "." + simpleName;
	}

	public void a(Class<?>[] throwsClasses)
	{
		this.localFunctionThrows = throwsClasses;
	}

	public void c(Class<?> scriptletClass)
	{
		this.scriptletClass = scriptletClass;
	}

	public void d(Class<?> scriptletParamClass)
	{
		this.scriptletParamClass = scriptletParamClass;
	}

	/** Takes over the methods of the generator this one merges onto. */
	public void merge(j previous)
	{
		if (previous != null)
			methods.addAll(0, previous.methods);
	}

	/**
	 * The Java source of the class: the methods merged onto, then the scope's surrounding function with the
	 * tree (the script text) as its body; statements false makes the text an expression whose value is returned.
	 */
	public String a(Object tree, boolean statements)
	{
		String body = statements ? String.valueOf(tree) : "return (" + tree + ");";
		int dot = className.lastIndexOf('.');
		StringBuilder source = new StringBuilder();
		source.append("package ").append(className, 0, dot).append(";\n\n");
		source.append("public class ").append(className.substring(dot + 1));
		Class<?> superClass = scriptletClass != null ? scriptletClass : scope.getScriptletClass();
		if (superClass != null && superClass != Object.class)
			source.append(" extends ").append(superClass.getCanonicalName());
		source.append(" {\n");
		for (String method : methods)
			source.append(method);
		String header = header(statements) + " {\n";
		bodyLine = lineCount(source) + 2;
		String method = header + body + "\n}\n";
		methods.add(method);
		source.append(method).append("}\n");
		return source.toString();
	}

	/** The generated class's fully qualified name. */
	public String f()
	{
		return className;
	}

	/** The name of the class the generated class extends. */
	public String e()
	{
		Class<?> superClass = scriptletClass != null ? scriptletClass : scope.getScriptletClass();
		return superClass != null ? superClass.getName() : null;
	}

	/** The line of the generated source where the script's first line is (1-based). */
	public int bodyLine()
	{
		return bodyLine;
	}

	private String header(boolean statements)
	{
		OrlangFunction function = scope.getSurroundingFunction();
		StringBuilder header = new StringBuilder("public ");
		if (function != null)
		{
			header.append(statements ? function.valueType().javaSourceName() : "Object").append(' ').append(function.name()).append('(');
			OrlangParameter[] parameters = function.parameters();
			for (int index = 0; index < parameters.length; index++)
				header.append(index > 0 ? ", " : "").append(parameters[index].valueType().javaSourceName()).append(' ')
						.append(parameters[index].name());
			header.append(')');
		}
		else
		{
			header.append("Object run(");
			if (scriptletParamClass != null)
				header.append(scriptletParamClass.getCanonicalName()).append(" param");
			header.append(')');
		}
		Class<?>[] throwsClasses = localFunctionThrows != null ? localFunctionThrows : scope.getLocalFunctionThrows();
		for (int index = 0; throwsClasses != null && index < throwsClasses.length; index++)
			header.append(index == 0 ? " throws " : ", ").append(throwsClasses[index].getCanonicalName());
		return header.toString();
	}

	private static int lineCount(CharSequence text)
	{
		int lines = 0;
		for (int index = 0; index < text.length(); index++)
			if (text.charAt(index) == '\n')
				lines++;
		return lines;
	}
}
