package com.quaneria.erp.migration.script;

import com.quaneria.orlang.scope.OrlangFunction;
import com.quaneria.orlang.scope.OrlangParameter;
import com.quaneria.orlang.scope.OrlangTypes;

/**
 * The script environment of a mapping's build phase: the script is the body of
 * {@code buildBean(resolver, processor, source, row)}; it creates a bean of the target item class and hands it to
 * {@code processor.addBean(bean)}. It is compiled on top of the resolve phase.
 */
public class MigrationScriptEnvironmentBuildBean extends MigrationScriptEnvironmentResolve
{
	public MigrationScriptEnvironmentBuildBean(Class<?> wpItemClass)
	{
		super(wpItemClass, Scriptlet.class, new OrlangFunction("buildBean", "Builds the target bean and hands it to processor.addBean(bean).",
				OrlangTypes.VOID, new OrlangParameter("resolver", "The existing target record the resolve filters found.", OrlangTypes.typeOf(Resolver.class)),
				new OrlangParameter("processor", "Takes the built beans.", OrlangTypes.typeOf(Processor.class)), source(), row()));
	}

	/** Takes the beans a build script creates. */
	public interface Processor
	{
		void addBean(Object bean);
	}

	/** The base class of the compiled build script. */
	public static class Scriptlet extends MigrationScriptEnvironmentResolve.Scriptlet
	{
	}
}
