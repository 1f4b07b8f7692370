package com.quaneria.erp.migration.browser;

import com.quaneria.base.interfaces.IDataObject;
import com.quaneria.bui.wp.ServerWPDefinition;
import com.quaneria.orlang.model.bf;
import com.quaneria.orlang.model.bg;
import com.quaneria.workbench.wp.WPDefinition;
import com.quaneria.workbench.wp.WPRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.persistence.CascadeType;
import javax.persistence.OneToMany;

/**
 * The screens Excel import templates can target.
 */
public final class ImportTargetScreens
{
	private ImportTargetScreens()
	{
	}

	/**
	 * The screens this user can import into with an import type: 0 regular (screens over data
	 * objects without a group property), 2 by lines (those with one); feature sets (1) have none
	 * here.
	 */
	public static List<WPDefinition<?>> screens(int importType)
	{
		List<WPDefinition<?>> screens = new ArrayList<>();
		if (importType == 1)
			return screens;
		for (ServerWPDefinition<?> wp : WPRegistry.f())
			if (wp.getItemClass() != null && IDataObject.class.isAssignableFrom(wp.getItemClass())
					&& (importType == 2) == (groupProperty(wp) != null))
				screens.add(wp);
		return screens;
	}

	/**
	 * The group property of a screen whose records own lines: "code" when the item class has a
	 * code and a line collection, otherwise null. Rows with the same value there make one record.
	 */
	public static String groupProperty(WPDefinition<?> wp)
	{
		if (wp.getItemClass() == null || lineCollections(wp.getItemClass()).isEmpty())
			return null;
		return new bg(wp).a("code") != null ? "code" : null;
	}

	/** The paths of the line collections: lists of data objects the record owns (cascade ALL). */
	public static List<String> lineCollections(Class<?> itemClass)
	{
		List<String> paths = new ArrayList<>();
		for (bf property : new bg(itemClass).a(null, (Predicate<bf>) null))
		{
			if (!List.class.isAssignableFrom(property.e) || !IDataObject.class.isAssignableFrom(bg.elementType(property)))
				continue;
			OneToMany oneToMany = property.annotation(OneToMany.class);
			if (oneToMany != null && Arrays.asList(oneToMany.cascade()).contains(CascadeType.ALL))
				paths.add(property.c);
		}
		return paths;
	}
}
