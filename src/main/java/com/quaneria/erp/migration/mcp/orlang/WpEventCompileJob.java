package com.quaneria.erp.migration.mcp.orlang;

import com.quaneria.common.customization.WorkProductFormEventModel;
import com.quaneria.common.customization.compiler.CustomizationCompileEventException;
import com.quaneria.common.customization.compiler.c;
import com.quaneria.orlang.model.CompileScriptException;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Compiles a work product form event model into a class through the customization compiler.
 */
final class WpEventCompileJob
{

	private final c                         compiler;
	private final Class<?>                  entityClass;
	private final WorkProductFormEventModel model;
	/** The generated source of the last compile, kept after a failure too. */
	private String                          generatedSource;
	private Map<String, byte[]>             classes;

	WpEventCompileJob(c compiler, Class<?> entityClass, WorkProductFormEventModel model)
	{
		this.compiler = compiler;
		this.entityClass = entityClass;
		this.model = model;
	}

	/**
	 * Generates one class for the model, one method per scripted event, and compiles it. An event
	 * that cannot be translated fails with CustomizationCompileEventException, Java problems with
	 * CompileScriptException (lines of the generated source).
	 */
	void compile(IProgressMonitor monitor) throws CustomizationCompileEventException, CompileScriptException
	{
		generatedSource = compiler.a(entityClass, model);
		classes = compiler.a(generatedSource, monitor);
	}

	/** Loads the compiled classes in a child loader of parent. */
	void loadClasses(ClassLoader parent) throws Exception
	{
		ClassLoader loader = new ClassLoader(parent)
		{
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException
			{
				byte[] bytes = classes.get(name);
				if (bytes == null)
				{
					throw new ClassNotFoundException(name);
				}
				return defineClass(name, bytes, 0, bytes.length);
			}
		};
		try
		{
			for (String name : classes.keySet())
			{
				Class.forName(name, true, loader);
			}
		}
		catch (LinkageError e)
		{
			throw new Exception(e.getMessage(), e);
		}
	}

	/** The generated Java source of the last compile, or null. */
	String generatedSource()
	{
		return generatedSource;
	}
}
