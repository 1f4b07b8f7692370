/* Stand-in for the client's customisation compiler: generates one Java class for a WP form event model (one method per scripted event) and compiles it. */
package com.quaneria.common.customization.compiler;

import com.quaneria.base.util.r;
import com.quaneria.common.customization.WorkProductFormEventEntry;
import com.quaneria.common.customization.WorkProductFormEventModel;
import com.quaneria.common.customization.g;
import com.quaneria.orlang.b.b;
import com.quaneria.orlang.b.j;
import com.quaneria.orlang.b.p;
import com.quaneria.orlang.b.q;
import com.quaneria.orlang.java.d;
import com.quaneria.orlang.java.f;
import com.quaneria.orlang.java.i;
import com.quaneria.orlang.model.CompileScriptException;
import com.quaneria.orlang.scope.v;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.compiler.IProblem;

public class c
{
	private static final AtomicLong ms_Counter = new AtomicLong();
	private static final Pattern    CLASS_NAME = Pattern.compile("package\\s+([\\w.]+);.*?public class (\\w+)", Pattern.DOTALL);

	private final i environment;

	public c(i environment)
	{
		this.environment = environment;
	}

	/** The Java source of the model's class; an event whose script does not parse fails with its entry. */
	public String a(Class<?> entityClass, WorkProductFormEventModel model) throws CustomizationCompileEventException
	{
		String className = entityClass.getSimpleName() + "FormEvents_" + ms_Counter.incrementAndGet();
		j generator = null;
		String source = null;
		for (WorkProductFormEventEntry entry : model)
		{
			if (entry.getScriptCode() == null || entry.getScriptCode().isEmpty() || entry.c() == null)
				continue;
			g eventEnvironment = new g(environment, null);
			entry.a(eventEnvironment, entityClass);
			b parsed = p.a(eventEnvironment, entry.getScriptCode());
			v[] problems = parsed.b().toArray(new v[0]);
			if (q.a(problems))
				throw new CustomizationCompileEventException(entry, new Exception(problems[0].e() + ": " + problems[0].b()));
			j next = new j(eventEnvironment, className);
			next.merge(generator);
			source = next.a(parsed.a(), true);
			generator = next;
		}
		if (source == null)
			source = "package " + j.PACKAGE + ";\n\npublic class " + className + " extends "
					+ environment.getScriptletClass().getCanonicalName() + " {\n}\n";
		return source;
	}

	/** Compiles the source against the environment's class loader; the class bytes by class name. */
	public Map<String, byte[]> a(String source, IProgressMonitor monitor) throws CompileScriptException
	{
		Matcher matcher = CLASS_NAME.matcher(source);
		if (!matcher.find())
			throw new IllegalArgumentException("No class in the source.");
		d unit = new d(source, matcher.group(1) + "." + matcher.group(2), null);
		IProblem[] problems = f.a(environment.getContextClassLoader(), new d[] { unit }, monitor, r.c());
		for (IProblem problem : problems)
			if (problem.isError())
				throw new CompileScriptException("The customisation does not compile.", problems);
		return unit.classFiles();
	}
}
