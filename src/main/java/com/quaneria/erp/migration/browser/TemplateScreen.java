package com.quaneria.erp.migration.browser;

import com.quaneria.erp.migration.objects.ExcelImportTemplate;
import com.quaneria.workbench.wp.WPDefinition;
import com.quaneria.workbench.wp.WPRegistry;

/**
 * Finds the screen of an Excel import template.
 */
public final class TemplateScreen
{
	private TemplateScreen()
	{
	}

	/** The template's screen, or null when it is not registered in this client. */
	public static WPDefinition<?> of(ExcelImportTemplate template)
	{
		return WPRegistry.a(template.getWP(), template.getClassHash());
	}
}
