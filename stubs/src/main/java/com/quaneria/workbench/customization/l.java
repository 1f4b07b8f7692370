/* Stand-in for the client's collection-script dialog: the onDefineSchema script of a record type of the customisation pack. */
package com.quaneria.workbench.customization;

import com.quaneria.common.customization.CustomizationEntryCollectionScript;
import com.quaneria.orlang.scope.OrlangFunction;
import com.quaneria.orlang.scope.OrlangParameter;
import com.quaneria.orlang.scope.OrlangTypes;

import org.eclipse.swt.widgets.Shell;

public class l extends ScriptDialog
{
	private final CustomizationEntryCollectionScript entry;

	/** entry may be null when nothing is selected. */
	public l(Shell parent, CustomizationEntryCollectionScript entry)
	{
		super(parent, "Record type " + (entry != null ? entry.Code : ""), environment(), entry != null ? entry.ScriptCode : "");
		this.entry = entry;
	}

	private static com.quaneria.orlang.java.i environment()
	{
		com.quaneria.orlang.java.i environment = new com.quaneria.orlang.java.i(com.quaneria.common.customization.compiler.d.a());
		environment.setSurroundingFunction(new OrlangFunction("onDefineSchema", "Defines the record type's fields.", OrlangTypes.VOID,
				new OrlangParameter("ctx", "ctx.collection(code) returns the schema builder.", OrlangTypes.typeOf(Object.class))));
		return environment;
	}

	/** The edited entry, or null. */
	public Object h()
	{
		return entry;
	}

	@Override
	protected void store(String script)
	{
		if (entry != null)
			entry.ScriptCode = script;
	}
}
