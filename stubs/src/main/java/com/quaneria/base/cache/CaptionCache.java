/* Stand-in for the client's caption cache: display captions of entities and their properties from @GtPropertyDescriptor. */
package com.quaneria.base.cache;

import com.quaneria.base.markers.GtPropertyDescriptor;

import java.lang.reflect.AnnotatedElement;

public final class CaptionCache
{
	private CaptionCache()
	{
	}

	/** The caption of an entity class, or null. */
	public static String classCaption(Class<?> clazz)
	{
		return caption(clazz);
	}

	/** The caption of a (dotted) property of an entity class, or null. */
	public static String propertyCaption(Class<?> clazz, String propertyPath)
	{
		AnnotatedElement[] members = PropertyPath.members(clazz, propertyPath);
		if (members == null)
			return null;
		for (AnnotatedElement member : members)
		{
			String caption = caption(member);
			if (caption != null)
				return caption;
		}
		return null;
	}

	private static String caption(AnnotatedElement element)
	{
		GtPropertyDescriptor descriptor = element != null ? element.getAnnotation(GtPropertyDescriptor.class) : null;
		return descriptor != null ? descriptor.a() : null;
	}
}
