package com.quaneria.erp.migration.mcp.query;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.cache.CaptionCache;
import com.quaneria.base.string.ae;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.orlang.java.EnumItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.hibernate.boot.Metadata;
import org.hibernate.mapping.Component;
import org.hibernate.mapping.OneToMany;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.ToOne;
import org.hibernate.mapping.Value;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Describes the queryable entities of a metadata snapshot.
 *
 * <p>Entities are named by their simple name, or by the full entity name when the simple name
 * is not unique. Properties come from the raw mappings (members whose model class fails to load
 * still appear).</p>
 */
@Keep
@KeepClassMembers
public final class HqlMetadataDumper
{
	private final Metadata m_Metadata;

	/** Simple name(lower case) to its entity bindings. */
	private final Map<String, List<PersistentClass>> m_BySimpleName = new HashMap<String, List<PersistentClass>>();

	/**
	 * Constructor.
	 *
	 * @param metadata the snapshot metadata
	 */
	public HqlMetadataDumper(Metadata metadata)
	{
		m_Metadata = metadata;

		for (PersistentClass c_PersistentClass : metadata.getEntityBindings())
		{
			// Locale.ENGLISH makes the lower-casing independent of the default locale, for example
			// the Turkish dotless i, so keys built here match the lookups in find and hqlName.
			String key = simpleName(c_PersistentClass).toLowerCase(Locale.ENGLISH);

			List<PersistentClass> list = m_BySimpleName.get(key);
			if (list == null)
			{
				list = new ArrayList<PersistentClass>(1);
				m_BySimpleName.put(key, list);
			}

			// Entities sharing a simple name share one list; hqlName then gives all of them their
			// full name, and find reports them as ambiguous.
			list.add(c_PersistentClass);
		}
	}

	/**
	 * Lists the queryable entities, optionally narrowed to names or captions containing
	 * <code>filter</code>.
	 *
	 * @param filter null or part of the name/caption, case insensitive
	 * @param maxEntities entity count guard
	 * @param truncated element 0 is set to true when the guard removed entities
	 * @return one object per entity
	 */
	public JsonArray listEntities(String filter, int maxEntities, boolean[] truncated)
	{
		String f = ae.isEmpty(filter) ? null : filter.toLowerCase(Locale.ENGLISH);

		// The bindings are copied, so sorting never touches the metadata's own collection.
		List<PersistentClass> c_Entities = new ArrayList<PersistentClass>(m_Metadata.getEntityBindings());
		c_Entities.sort((o, other) -> simpleName(o).compareToIgnoreCase(simpleName(other)));

		JsonArray c_Result = new JsonArray();

		for (PersistentClass persistentClass : c_Entities)
		{
			String caption = classCaption(persistentClass);

			// Only the simple name and the caption are searched, not the full entity name; a null
			// filter lets every entity through.
			if (f != null && !simpleName(persistentClass).toLowerCase(Locale.ENGLISH).contains(f)
					&& (caption == null || !caption.toLowerCase(Locale.ENGLISH).contains(f)))
				continue;

			// The guard counts only entities that passed the filter. At most maxEntities are
			// returned, and truncated is set only when a further match exists. The array needs at
			// least one element.
			if (c_Result.size() >= maxEntities)
			{
				truncated[0] = true;
				break;
			}

			JsonObject entity = new JsonObject();
			entity.add("name", hqlName(persistentClass));
			entity.add("entity", persistentClass.getEntityName());
			MigrationMcpSupport.addIfSet(entity, "caption", caption);

			c_Result.add(entity);
		}

		return c_Result;
	}

	/**
	 * Describes one entity: caption, table, id, down to primitive level: simple columns for the
	 * select list (int ones with coded-values), to-one targets for implicit joins and collections
	 * to join explicitly.
	 *
	 * @param name entity name as accepted by DataProjectionQuery
	 * @param maxProperties property count guard
	 * @return the description object
	 * @throws MigrationMcpSupport.ToolFailure when the name does not resolve to exactly one entity
	 */
	public JsonObject describe(String name, int maxProperties) throws MigrationMcpSupport.ToolFailure
	{
		PersistentClass persistentClass = find(name);

		JsonObject entity = new JsonObject();
		entity.add("name", hqlName(persistentClass));
		entity.add("entity", persistentClass.getEntityName());
		MigrationMcpSupport.addIfSet(entity, "caption", classCaption(persistentClass));
		MigrationMcpSupport.addIfSet(entity, "table", persistentClass.getTable() != null ? persistentClass.getTable().getName(): null);

		Class<?> c_Class = mappedClass(persistentClass);

		if (persistentClass.getIdentifierProperty() != null)
			entity.add("id", persistentClass.getIdentifierProperty().getName());

		JsonArray properties = new JsonArray();

		// A one-element array lets the recursive calls share a single countdown.
		int[] remaining = { maxProperties };

		Iterator<Property> iter = persistentClass.getPropertyClosureIterator();

		while (iter.hasNext())
			addProperty(properties, c_Class, iter.next(), "", remaining);

		entity.add("properties", properties);

		// Below zero only when a property was refused: maxProperties 2 with three properties ends
		// at -1, with exactly two at 0 and no note.
		if (remaining[0] < 0)
			entity.add("truncated", "More properties exist; raise maxPropertiesPerEntity.");

		return entity;
	}

	/**
	 * Recursively flattens components into dotted leaf paths. Only top level properties carry a
	 * caption and coded values.
	 */
	@SuppressWarnings("deprecation")
	private void addProperty(JsonArray properties, Class<?> c_Class, Property property, String prefix, int[] remaining)
	{
		// Every call uses up one unit, a component included, even though a component adds no entry
		// of its own.
		if (remaining[0]-- <= 0)
			return;

		String path = prefix + property.getName();
		Value value = property.getValue();

		// Components are flattened into dotted leaf paths such as "address.city", each leaf
		// counted against the budget.
		if (value instanceof Component)
		{
			Iterator<Property> iter = ((Component) value).getPropertyIterator();

			while (iter.hasNext())
				addProperty(properties, c_Class, iter.next(), path + ".", remaining);

			return;
		}

		JsonObject entry = new JsonObject();
		entry.add("name", path);

		if (value instanceof ToOne)
		{
			entry.add("kind", "manyToOne");
			entry.add("target", shortEntity(((ToOne) value).getReferencedEntityName()));
		}
		else if (value instanceof org.hibernate.mapping.Collection)
		{
			Value element = ((org.hibernate.mapping.Collection) value).getElement();

			entry.add("kind", "collection");

			//the join marker right there: HQL does NOT offer collections on the main path
			if (element instanceof OneToMany)
				entry.add("target", shortEntity(((OneToMany) element).getReferencedEntityName()));
			else if (element instanceof ToOne)
				entry.add("target", shortEntity(((ToOne) element).getReferencedEntityName()));

			entry.add("joinNote", "join it: 'join x." + path + " y'");
		}
		else
		{
			try
			{
				Class<?> c_Type = property.getType().getReturnedClass();
				if (c_Type != null)
					entry.add("type", c_Type.getSimpleName());
			}
			catch (RuntimeException e)
			{
				//type is advisory only
			}
		}

		//caption and coded values only for top level properties found in the model
		if (ae.isEmpty(prefix) && c_Class != null)
		{
			MigrationMcpSupport.addIfSet(entry, "caption", propertyCaption(c_Class, path));
			MigrationMcpSupport.addIfSet(entry, "enumItems", enumItems(c_Class, path));
		}

		properties.add(entry);
	}

	// HELPER METHODS

	private PersistentClass find(String name) throws MigrationMcpSupport.ToolFailure
	{
		// The exact entity name is tried first, so a full name still resolves when its simple name
		// is ambiguous.
		PersistentClass c_Match = m_Metadata.getEntityBinding(name);
		if (c_Match != null)
			return c_Match;

		// Falls back to the text after the last dot, case insensitive, so an unknown package
		// prefix still finds a unique simple name.
		List<PersistentClass> c_Candidates = m_BySimpleName.get(simple(name).toLowerCase(Locale.ENGLISH));

		if (c_Candidates == null || c_Candidates.isEmpty())
			throw new MigrationMcpSupport.ToolFailure("'" + name
					+ "' is not a queryable entity for this user. Use query_context with "
					+ "'entityFilter' to search the entity list.");

		if (c_Candidates.size() > 1)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("'");
			sb.append(name);
			sb.append("' is ambiguous: ");

			for (int i = 0; i < c_Candidates.size(); i++)
				sb.append(i > 0 ? ", " : "").append(c_Candidates.get(i).getEntityName());

			throw new MigrationMcpSupport.ToolFailure(sb.toString());
		}

		return c_Candidates.get(0);
	}

	/**
	 * The HQL name of an entity: its simple name when unique, the full entity name otherwise.
	 */
	private String hqlName(PersistentClass persistentClass)
	{
		List<PersistentClass> c_Same = m_BySimpleName.get(simpleName(persistentClass).toLowerCase(Locale.ENGLISH));

		// A null list only occurs for an entity outside the bindings indexed at construction; it
		// then gets its full name.
		return c_Same != null && c_Same.size() == 1 ? simpleName(persistentClass) : persistentClass.getEntityName();
	}

	private String shortEntity(String entityName)
	{
		// A null or unknown target name is returned unchanged.
		PersistentClass persistentClass = entityName != null ? m_Metadata.getEntityBinding(entityName) : null;

		return persistentClass != null ? hqlName(persistentClass) : entityName;
	}

	private static String simpleName(PersistentClass persistentClass)
	{
		return simple(persistentClass.getEntityName());
	}

	private static String simple(String entityName)
	{
		int i = entityName.lastIndexOf('.');

		return i >= 0 ? entityName.substring(i + 1): entityName;
	}

	private static String classCaption(PersistentClass persistentClass)
	{
		try
		{
			// Any runtime failure gives a null caption, so an entity whose class cannot be loaded
			// is still listed.
			Class<?> c_Class = mappedClass(persistentClass);

			return c_Class != null ? CaptionCache.classCaption(c_Class) : null;
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	private static Class<?> mappedClass(PersistentClass persistentClass)
	{
		String className = persistentClass.getClassName();

		// The named class lookup is tried first; Hibernate's mapped class is the fallback, and a
		// failure there gives null instead of ending the description.
		Class<?> c_Class = className != null ? com.quaneria.base.model.a.c(className): null;

		if (c_Class != null)
			return c_Class;

		try
		{
			return persistentClass.getMappedClass();
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	private static String propertyCaption(Class<?> entityClass, String propertyPath)
	{
		try
		{
			return CaptionCache.propertyCaption(entityClass, propertyPath);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	private static String enumItems(Class<?> entityClass, String propertyPath)
	{
		try
		{
			return EnumItems.items(entityClass, propertyPath);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}
}
