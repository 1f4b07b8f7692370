package com.quaneria.erp.migration.script;

import com.quaneria.orlang.scope.OrlangFunction;
import com.quaneria.orlang.scope.OrlangParameter;
import com.quaneria.orlang.scope.OrlangTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * The script environment of a mapping's resolve phase: the script is the body of {@code resolve(source, row, key)} and
 * registers the filters that find the existing target record with {@code addFilterResolver(filter)}. It is compiled
 * on top of the parse phase.
 */
public class MigrationScriptEnvironmentResolve extends l
{
	public MigrationScriptEnvironmentResolve(Class<?> wpItemClass)
	{
		this(wpItemClass, Scriptlet.class, new OrlangFunction("resolve", "Registers the filters that find the existing target record.",
				OrlangTypes.VOID, source(), row(), new OrlangParameter("key", "The key parseData returned.", OrlangTypes.typeOf(Key.class))));
	}

	protected MigrationScriptEnvironmentResolve(Class<?> wpItemClass, Class<?> scriptletClass, OrlangFunction function)
	{
		super(wpItemClass, scriptletClass, function);
	}

	/** Gives the build phase the existing target record the filters found. */
	public interface Resolver
	{
		/** The existing target record, or null when the filters found none. */
		Object getExisting();
	}

	/** The base class of the compiled resolve script. */
	public static class Scriptlet extends l.Scriptlet
	{
		private final List<String> filters = new ArrayList<>();

		/** Registers a filter (an HQL condition on the target) that finds the existing record. */
		public void addFilterResolver(String filter)
		{
			filters.add(filter);
		}

		public List<String> getFilterResolvers()
		{
			return filters;
		}
	}
}
