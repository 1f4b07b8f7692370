package com.quaneria.erp.migration.script;

import com.quaneria.erp.migration.model.IMigrationQueryRow;
import com.quaneria.erp.migration.model.MigrationProject;
import com.quaneria.orlang.scope.OrlangFunction;
import com.quaneria.orlang.scope.OrlangParameter;
import com.quaneria.orlang.scope.OrlangTypes;

/**
 * The script environment of a mapping's parse phase: the script is the body of {@code parseData(source, row)} and
 * returns {@code createKey(type, ref)}, the key of the source row.
 */
public class l extends com.quaneria.orlang.scope.l
{
	private final Class<?> wpItemClass;

	public l(Class<?> wpItemClass)
	{
		this(wpItemClass, Scriptlet.class, new OrlangFunction("parseData", "Returns the key of a source row: createKey(type, ref).",
				OrlangTypes.typeOf(Key.class), source(), row()));
	}

	protected l(Class<?> wpItemClass, Class<?> scriptletClass, OrlangFunction function)
	{
		this.wpItemClass = wpItemClass;
		setScriptletClass(scriptletClass);
		setSurroundingFunction(function);
	}

	/** The item class of the mapping's target workbench page. */
	public Class<?> getItemClass()
	{
		return wpItemClass;
	}

	static OrlangParameter source()
	{
		return new OrlangParameter("source", "The migration project the rows are read from.", OrlangTypes.typeOf(MigrationProject.class));
	}

	static OrlangParameter row()
	{
		return new OrlangParameter("row", "The source row; row.byName(\"alias\") reads a column.", OrlangTypes.typeOf(IMigrationQueryRow.class));
	}

	/** The key of a source row: the target type and the source reference. */
	public static class Key
	{
		public final String Type;
		public final Object Ref;

		public Key(String type, Object ref)
		{
			this.Type = type;
			this.Ref = ref;
		}
	}

	/** The base class of the compiled parse script. */
	public static class Scriptlet extends com.quaneria.orlang.java.Scriptlet
	{
		/** The key of a source row. */
		public Key createKey(String type, Object ref)
		{
			return new Key(type, ref);
		}
	}
}
