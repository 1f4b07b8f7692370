/* Stand-in for the Orlang compile failure: the JDT problems (warnings included) of the generated Java. */
package com.quaneria.orlang.model;

import org.eclipse.jdt.core.compiler.IProblem;

public class CompileScriptException extends Exception
{
	private final transient IProblem[] problems;

	public CompileScriptException(String message, IProblem[] problems)
	{
		super(message);
		this.problems = problems;
	}

	public IProblem[] getProblems()
	{
		return problems.clone();
	}
}
