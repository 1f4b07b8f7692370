/* Stand-in for the Orlang Java bridge's coded-value lookup: the "Label~code|..." list of an int-coded property from @GtEnumeratedItemList. */
package com.quaneria.orlang.java;

import com.quaneria.base.cache.PropertyPath;
import com.quaneria.base.markers.GtEnumeratedItemList;

import java.lang.reflect.AnnotatedElement;

public final class EnumItems
{
	private EnumItems()
	{
	}

	/** The coded-value list of a (dotted) property, or null when it has none. */
	public static String items(Class<?> entity, String property)
	{
		AnnotatedElement[] members = PropertyPath.members(entity, property);
		if (members == null)
			return null;
		for (AnnotatedElement member : members)
		{
			GtEnumeratedItemList list = member != null ? member.getAnnotation(GtEnumeratedItemList.class) : null;
			if (list != null)
				return list.a();
		}
		return null;
	}
}
