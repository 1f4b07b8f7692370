/* Stand-in for the client's customisation-pack entry of a record type's onDefineSchema script. */
package com.quaneria.common.customization;

public class CustomizationEntryCollectionScript
{
	/** The record-type code, e.g. "arac". */
	public String Code;
	public String ScriptCode;
}
