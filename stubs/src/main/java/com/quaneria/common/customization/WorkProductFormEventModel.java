/* Stand-in for the client's WP form event model: one entry per event code, in display order. */
package com.quaneria.common.customization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorkProductFormEventModel implements Iterable<WorkProductFormEventEntry>
{
	/** All event codes in display order; 16 is the event of the client extensions. */
	public static final int[] ALL_EVENTS = { 1, 2, 4, 8, 12, 16 };

	static final String[] METHOD_NAMES = { "onEditorInitialize", "onPropertyChange", "onValidate", "onSave",
			"onConfigureListing", "onDefineSchema" };

	static final String[] CAPTIONS = { "Editor initialised", "Property changed", "Validate before save", "Saved",
			"Configure the listing", "Define extension fields" };

	static final Class<?>[] RETURN_TYPES = { null, null, Boolean.class, null, null, null };

	private final List<WorkProductFormEventEntry> entries = new ArrayList<>();

	public WorkProductFormEventModel()
	{
		for (int type : ALL_EVENTS)
		{
			WorkProductFormEventEntry entry = new WorkProductFormEventEntry();
			entry.setType(type);
			entry.setScriptCode("");
			entries.add(entry);
		}
	}

	/** The entry of the event type, or null. */
	public WorkProductFormEventEntry a(int eventType)
	{
		for (WorkProductFormEventEntry entry : entries)
			if (entry.getType() == eventType)
				return entry;
		return null;
	}

	@Override
	public Iterator<WorkProductFormEventEntry> iterator()
	{
		return entries.iterator();
	}

	static int indexOf(int eventType)
	{
		for (int index = 0; index < ALL_EVENTS.length; index++)
			if (ALL_EVENTS[index] == eventType)
				return index;
		return -1;
	}
}
