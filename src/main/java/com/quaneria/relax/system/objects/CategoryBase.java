package com.quaneria.relax.system.objects;

import com.quaneria.base.common.y;
import com.quaneria.base.interfaces.ad;
import com.quaneria.common.data.objects.IDataObjectPartialAssign;
import com.quaneria.common.data.objects.z;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public abstract class CategoryBase implements y, ad, IDataObjectPartialAssign, com.quaneria.common.data.objects.y, z
{
	/**
	 * The categories and, unless and is set (a record must then be in every given category), all
	 * categories below them, following the "parent" property of categoryClass level by level. A
	 * class without that property, or a failed query, gives the references unchanged.
	 */
	public static Serializable[] withSubCategories(Class<?> categoryClass, Session session, Serializable[] references, boolean and)
	{
		if (and || session == null || references == null || references.length == 0)
			return references;
		try
		{
			Set<Serializable> all = new LinkedHashSet<Serializable>(Arrays.asList(references));
			List<Serializable> level = new ArrayList<Serializable>(all);
			while (!level.isEmpty())
			{
				List<?> children = session.createQuery("select c.id from " + categoryClass.getName() + " c where c.parent.id in (:refs)")
					.setParameterList("refs", level)
					.list();
				level = new ArrayList<Serializable>();
				for (Object child : children)
					if (all.add((Serializable) child))
						level.add((Serializable) child);
			}
			return all.toArray(new Serializable[all.size()]);
		}
		catch (RuntimeException e)
		{
			LoggerFactory.getLogger(CategoryBase.class).debug("sub-categories of {}", categoryClass.getName(), e);
			return references;
		}
	}
}
