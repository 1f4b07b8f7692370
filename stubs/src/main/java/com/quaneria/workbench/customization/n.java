/* Stand-in for the client's menu-script dialog: the onBuildMenu script of a menu extension of the customisation pack. */
package com.quaneria.workbench.customization;

import com.quaneria.common.customization.CustomizationEntryMenuScript;
import com.quaneria.relax.system.ext.menu.IMenuContext;

import org.eclipse.swt.widgets.Shell;

public class n extends ScriptDialog
{
	private final CustomizationEntryMenuScript entry;

	/** entry may be null when nothing is selected. */
	public n(Shell parent, CustomizationEntryMenuScript entry)
	{
		super(parent, "Menu extension " + (entry != null ? entry.Code : ""),
				functionEnvironment("onBuildMenu", "Adds the extension's menu entries.", "The places the script adds its menu entries to.", IMenuContext.class),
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
