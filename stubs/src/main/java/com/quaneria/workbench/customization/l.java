/* Stand-in for the client's collection-script dialog: the onDefineSchema script of a record type of the customisation pack. */
package com.quaneria.workbench.customization;

import com.quaneria.common.customization.CustomizationEntryCollectionScript;

import org.eclipse.swt.widgets.Shell;

public class l extends ScriptDialog
{
	private final CustomizationEntryCollectionScript entry;

	/** entry may be null when nothing is selected. */
	public l(Shell parent, CustomizationEntryCollectionScript entry)
	{
		super(parent, "Record type " + (entry != null ? entry.Code : ""),
				functionEnvironment("onDefineSchema", "Defines the record type's fields.", "ctx.collection(code) returns the schema builder.", CollectionScriptContext.class),
				entry != null ? entry.ScriptCode : "");
		this.entry = entry;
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
