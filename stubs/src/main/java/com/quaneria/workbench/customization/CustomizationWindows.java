/* Stand-in for the client's commands that open the customisation windows: a bean's customisation window, an event dialog, a collection or menu script dialog. */
package com.quaneria.workbench.customization;

import com.quaneria.common.customization.CustomizationEntryCollectionScript;
import com.quaneria.common.customization.CustomizationEntryMenuScript;
import com.quaneria.common.customization.WorkProductFormEventEntry;
import com.quaneria.common.customization.WorkProductFormEventModel;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class CustomizationWindows
{
	private CustomizationWindows()
	{
	}

	/** Opens the customisation window of a bean (simple or canonical entity name) with a new model. */
	public static k openCustomization(String bean)
	{
		k window = new k(null, beanClass(bean), new WorkProductFormEventModel());
		window.open();
		return window;
	}

	/** Opens the dialog of "Bean:event" (event by method name or code), from the bean's open window when there is one. */
	public static j openEventDialog(String beanAndEvent)
	{
		int colon = beanAndEvent.lastIndexOf(':');
		if (colon < 0)
			throw new IllegalArgumentException("Expected Bean:event, got " + beanAndEvent);
		Class<?> beanClass = beanClass(beanAndEvent.substring(0, colon));
		int eventType = eventType(beanAndEvent.substring(colon + 1));
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.getData() instanceof k && ((k) shell.getData()).a() == beanClass)
				return ((k) shell.getData()).openEventDialog(eventType);
		WorkProductFormEventEntry entry = new WorkProductFormEventModel().a(eventType);
		j dialog = new j(null, beanClass, entry);
		dialog.open();
		return dialog;
	}

	/** Opens the onDefineSchema dialog of a record type. */
	public static l openCollectionScript(String code)
	{
		CustomizationEntryCollectionScript entry = new CustomizationEntryCollectionScript();
		entry.Code = code;
		entry.ScriptCode = "";
		l dialog = new l(null, entry);
		dialog.open();
		return dialog;
	}

	/** Opens the onBuildMenu dialog of a menu extension. */
	public static n openMenuScript(String id)
	{
		CustomizationEntryMenuScript entry = new CustomizationEntryMenuScript();
		entry.Code = id;
		entry.ScriptCode = "";
		n dialog = new n(null, entry);
		dialog.open();
		return dialog;
	}

	private static Class<?> beanClass(String name)
	{
		for (Class<?> entity : com.quaneria.base.model.a.a())
			if (entity.getName().equals(name) || entity.getSimpleName().equalsIgnoreCase(name))
				return entity;
		throw new IllegalArgumentException("No registered entity is named " + name);
	}

	private static int eventType(String event)
	{
		WorkProductFormEventEntry probe = new WorkProductFormEventEntry();
		for (int type : WorkProductFormEventModel.ALL_EVENTS)
		{
			probe.setType(type);
			if (probe.c().equalsIgnoreCase(event) || String.valueOf(type).equals(event))
				return type;
		}
		throw new IllegalArgumentException("Unknown event " + event);
	}
}
