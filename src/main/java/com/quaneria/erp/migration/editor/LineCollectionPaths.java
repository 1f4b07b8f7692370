package com.quaneria.erp.migration.editor;

import com.quaneria.erp.migration.browser.ImportTargetScreens;
import com.quaneria.workbench.wp.WPDefinition;

import java.util.Set;

/**
 * The property paths of a screen whose element properties an Excel import offers as columns:
 * its line collections, so by-lines screens show paths such as {@code lines.amount}.
 */
public class LineCollectionPaths
{
	private final WPDefinition<?> m_Definition;

	public LineCollectionPaths(WPDefinition<?> wp)
	{
		m_Definition = wp;
	}

	/** Adds the paths to the set and returns it. */
	public Set<String> addTo(Set<String> into)
	{
		into.addAll(ImportTargetScreens.lineCollections(m_Definition.getItemClass()));
		return into;
	}
}
