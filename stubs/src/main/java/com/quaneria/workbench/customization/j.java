/* Stand-in for the client's WP form event dialog: the script of one event of one bean, confirmed with OK. */
package com.quaneria.workbench.customization;

import com.quaneria.common.customization.WorkProductFormEventEntry;
import com.quaneria.common.customization.g;
import com.quaneria.orlang.scope.v;

import org.eclipse.swt.widgets.Shell;

public class j extends ScriptDialog
{
	private final Class<?>                  beanClass;
	private final WorkProductFormEventEntry entry;

	public j(Shell parent, Class<?> beanClass, WorkProductFormEventEntry entry)
	{
		super(parent, beanClass.getSimpleName() + " - " + entry.c(), environment(beanClass, entry), entry.getScriptCode());
		this.beanClass = beanClass;
		this.entry = entry;
	}

	private static g environment(Class<?> beanClass, WorkProductFormEventEntry entry)
	{
		g environment = new g(com.quaneria.common.customization.compiler.d.a(), null);
		entry.a(environment, beanClass);
		return environment;
	}

	/** The entry being edited. */
	public WorkProductFormEventEntry c()
	{
		return entry;
	}

	/** The bean class. */
	public Class<?> d()
	{
		return beanClass;
	}

	/** Shows the problems as markers in the editor. */
	public void markCompileResult(v[] problems)
	{
		b().markProblems(problems);
	}

	@Override
	protected void store(String script)
	{
		entry.setScriptCode(script);
	}
}
