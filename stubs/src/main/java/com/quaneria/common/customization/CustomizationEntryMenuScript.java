/* Stand-in for the client's customisation-pack entry of a menu extension's onBuildMenu script. */
package com.quaneria.common.customization;

public class CustomizationEntryMenuScript
{
	/** The menu-extension id, e.g. "filo". */
	public String Code;
	public String ScriptCode;
}
