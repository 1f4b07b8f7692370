/*
 * Turns a resolved Orlang scope into one JSON object. dump walks the scope's surrounding function,
 * local variables, the Lib registry, the $C/$P/$V/$F name lists, exported functions and creatable
 * types. It collects the non-trivial types of parameters and locals into an ordered map, which it
 * then expands with describeType. When an entity class is given, beanProperties adds that class's
 * properties, recursing into entity-typed properties under one shared budget. Members, captions,
 * enum items, signatures and display names are read through helpers that turn a RuntimeException
 * into null or a fallback, so one type that fails to resolve leaves the rest of the dump intact.
 */
package com.quaneria.erp.migration.mcp.orlang;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.cache.CaptionCache;
import com.quaneria.base.string.ae;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.orlang.scope.OrlangFunction;
import com.quaneria.orlang.scope.OrlangParameter;
import com.quaneria.orlang.scope.OrlangProperty;
import com.quaneria.orlang.scope.OrlangScope;
import com.quaneria.orlang.scope.OrlangType;
import com.quaneria.orlang.scope.OrlangTypes;
import com.quaneria.orlang.scope.OrlangVariable;
import com.quaneria.orlang.scope.OrlangMember;
import com.quaneria.orlang.java.EnumItems;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Entity;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Builds the JSON description of an Orlang {@link OrlangScope environment}:
 * the variables, parameters, fields and constants visible at a script
 * position, the surrounding function signature, the types reachable from
 * those symbols, the top-level function table and the creatable types.
 */
@Keep
@KeepClassMembers
public final class OrlangEnvironmentDumper {

	/** Bounds applied to the dump. */
	@Keep
	@KeepClassMembers
	public static final class Options {

		/** Maximum members (properties + methods) listed per type. */
		public int MaxMembersPerType = 150;

		/** Maximum depth followed when resolving bean properties. */
		public int BeanDepth = 1;

		/** Maximum bean properties listed in total. */
		public int MaxBeanProperties = 400;

		/** Whether the list of all creatable types is included. */
		public boolean IncludeCreatableTypes = false;
	}

	/**
	 * Longest description kept by cut; longer text is clipped to this many characters and an
	 * ellipsis is appended.
	 */
	private static final int MAX_DESCRIPTION = 240;

	/**
	 * Only static methods are offered; no instances are created.
	 */
	private OrlangEnvironmentDumper() {
	}

	/**
	 * Dump the given environment.
	 *
	 * @param scope the resolved Orlang scope
	 * @param entityClass the bean fields are read against, or {@code null}
	 * @param opt the bounds to apply
	 * @return the structured JSON description
	 */
	public static JsonObject dump(OrlangScope scope, Class<?> entityClass, Options opt) {
		// A null scope yields an empty object rather than an exception.
		JsonObject out = new JsonObject();
		if (scope == null)
			return out;

		// Keyed by display name so a type used by several symbols is described once; insertion
		// order puts parameter types before local-variable types in the output.
		Map<String, OrlangType> types = new LinkedHashMap<>();

		// The script is the body of the surrounding function: its parameters are
		// listed and the note tells whether the script has to return a value.
		OrlangFunction surrounding = scope.getSurroundingFunction();
		if (surrounding != null) {
			JsonObject fn = functionJson(surrounding);
			JsonArray params = new JsonArray();
			OrlangParameter[] ps = surrounding.parameters();
			if (ps != null) {
				for (OrlangParameter p : ps) {
					params.add(variableJson(p));
					// Only parameter and local-variable types feed the types section; the
					// $C/$P/$V/$F entries and function return types are not expanded there.
					remember(types, p.valueType());
				}
			}
			fn.add("parameters", params);
			// A null or void return type gives the plain note; any other type adds the instruction
			// to end with a return statement.
			fn.add("note", "The script is the BODY of this function. Use its parameters directly"
					+ (isVoid(surrounding.valueType()) ? "." : " and end with 'return <value>;'."));
			out.add("surroundingFunction", fn);
		}
		if (scope.getScriptletClass() != null)
			out.add("scriptletClass", scope.getScriptletClass().getName());

		// All in-scope local variables. The synthetic 'Lib' registry variable is
		// rendered separately below as a nested "Lib.<Library>.…" tree rather than as
		// an opaque pseudo-type.
		JsonArray vars = new JsonArray();
		JsonArray libs = null;
		OrlangVariable[] local = scope.getLocalVariablesInScopeAll();
		if (local != null) {
			// Sorting a clone leaves the scope's own array in its order; the sort relies on the
			// natural ordering of OrlangVariable.
			OrlangVariable[] sorted = local.clone();
			Arrays.sort(sorted);
			for (OrlangVariable v : sorted) {
				if (v == null)
					continue;
				// The Lib variable is neither listed as a variable nor added to the types map; if
				// several variables have that name, the last one in sorted order supplies the
				// libraries.
				if ("Lib".equals(v.name())) {
					libs = librariesJson(v.valueType(), opt);
					continue;
				}
				vars.add(variableJson(v));
				remember(types, v.valueType());
			}
		}
		out.add("variables", vars);

		if (libs != null) {
			out.add("libraries", libs);
			out.add("librariesNote",
					"Call a library function as Lib.<name>.<function>(...), e.g. Lib.Query.<fn>(...).");
		}

		// A list that is null or empty adds nothing (see addVariables); otherwise the accessor
		// hint is stored under the key plus Note, e.g. contextConstantsNote.
		addVariables(out, "contextConstants", "Use as $C{name}.",
				scope.getContextConstantNames(""));
		addVariables(out, "parameters", "Use as $P{name}.",
				scope.getParameterNames(""));
		// Named variables$V so it does not overwrite the local variables already stored under
		// variables.
		addVariables(out, "variables$V", "Use as $V{name}.",
				scope.getVariableNames(""));
		addVariables(out, "fields", "Use as $F{name}.",
				scope.getFieldNames(""));

		OrlangFunction[] functions = scope.getExportedFunctions();
		if (functions != null && functions.length > 0) {
			JsonArray fns = new JsonArray();
			for (OrlangFunction f : functions) {
				if (f != null)
					fns.add(functionJson(f));
			}
			out.add("functions", fns);
			out.add("functionsNote", "Top-level functions callable directly by name.");
		}

		OrlangType[] creatables = scope.getCreateableTypes();
		// Without IncludeCreatableTypes only the count and a hint are sent; a null or empty array
		// adds neither the count nor the list.
		if (creatables != null && creatables.length > 0 && !opt.IncludeCreatableTypes) {
			out.add("creatableTypesCount", creatables.length);
			out.add("creatableTypesNote",
					"Types usable with new/typeof/as (all registered entities); "
					+ "pass include 'creatableTypes' to list them.");
		} else if (creatables != null && creatables.length > 0) {
			JsonArray arr = new JsonArray();
			for (OrlangType t : creatables) {
				if (t != null)
					arr.add(typeName(t));
			}
			out.add("creatableTypes", arr);
		}

		// Types are described only after every symbol above has been visited, so each remembered
		// type appears once, capped at MaxMembersPerType.
		JsonObject typeMap = new JsonObject();
		for (Map.Entry<String, OrlangType> e : types.entrySet()) {
			typeMap.add(e.getKey(), describeType(e.getValue(), opt.MaxMembersPerType));
		}
		out.add("types", typeMap);
		out.add("typesNote", "Members of the types used above. Plain '.' member access is already "
				+ "null-safe. Call orlang_describe_type for any other type.");

		// Without an entity class the beanProperties key is absent.
		if (entityClass != null)
			out.add("beanProperties", beanProperties(entityClass, opt));

		return out;
	}

	/**
	 * Structured member list of a single type; {@code truncated} reports that the
	 * member cap was reached.
	 */
	public static JsonObject describeType(OrlangType type, int maxMembers) {
		// A null type gives an empty object.
		JsonObject out = new JsonObject();
		if (type == null)
			return out;
		out.add("type", typeName(type));

		JsonArray props = new JsonArray();
		JsonArray meths = new JsonArray();
		// count is shared by properties and methods, so the cap covers both together: with
		// maxMembers 150 and 160 properties, 150 are listed, the 151st sets truncated and no
		// methods are read.
		int count = 0;
		boolean truncated = false;

		// member kind 0 lists the properties, 1 the methods
		OrlangMember[] properties = safeMembers(type, 0);
		if (properties != null) {
			for (OrlangMember m : properties) {
				if (m == null)
					continue;
				if (count++ >= maxMembers) { truncated = true; break; }
				props.add(memberJson(m));
			}
		}
		// Method-kind members that are not OrlangFunction instances, nulls included, are skipped
		// without using up the cap.
		OrlangMember[] methods = safeMembers(type, 1);
		if (methods != null && !truncated) {
			for (OrlangMember m : methods) {
				if (!(m instanceof OrlangFunction))
					continue;
				if (count++ >= maxMembers) { truncated = true; break; }
				meths.add(functionJson((OrlangFunction) m));
			}
		}
		// Empty lists are left out, so a type without members yields only its name.
		if (props.size() > 0)
			out.add("properties", props);
		if (meths.size() > 0)
			out.add("methods", meths);
		if (truncated)
			out.add("truncated", "More than " + maxMembers + " members; raise maxMembersPerType to see all.");
		return out;
	}

	/** Bean properties (transitively to the configured depth) of an entity. */
	public static JsonObject beanProperties(Class<?> clazz, Options opt) {
		JsonObject out = new JsonObject();
		out.add("class", clazz.getName());
		MigrationMcpSupport.addIfSet(out, "caption", safeClassCaption(clazz));
		// A one-element array, so the recursive calls share and decrement the same counter.
		int[] budget = new int[] { opt.MaxBeanProperties };
		// A BeanDepth below 1 is treated as 1, which lists direct properties with no nesting.
		out.add("properties", beanPropertyList(clazz, Math.max(1, opt.BeanDepth), budget));
		// The counter goes negative only when a property was refused after the budget reached
		// zero: with 400 allowed and exactly 400 properties it ends at 0 and no truncation is
		// reported, but a 401st property drives it to -1.
		if (budget[0] < 0)
			out.add("truncated", "Property budget exhausted; lower beanDepth or raise maxBeanProperties.");
		return out;
	}

	private static JsonArray beanPropertyList(Class<?> clazz, int depth, int[] budget) {
		JsonArray arr = new JsonArray();
		OrlangType type = OrlangTypes.typeOf(clazz);
		OrlangMember[] props = safeMembers(type, 0);
		if (props == null)
			return arr;
		for (OrlangMember m : props) {
			if (m == null)
				continue;
			// The post-decrement tests the old value, so at 0 the counter still drops to -1 and
			// stops; an outer loop that resumes after a nested break then stops at its next
			// property for the same reason.
			if (budget[0]-- <= 0)
				break;
			JsonObject p = new JsonObject();
			String name = m.name();
			p.add("name", name);
			OrlangType t = expressionType(m);
			if (t != null)
				p.add("type", typeName(t));
			MigrationMcpSupport.addIfSet(p, "caption", safePropertyCaption(clazz, name));
			MigrationMcpSupport.addIfSet(p, "enumItems", safeEnumItems(clazz, name));
			Class<?> valueClass = t != null ? t.javaClass() : null;
			// Only properties whose Java class carries @Entity are expanded, with one level less
			// each time; depth 2 adds exactly one nested level.
			if (depth > 1 && valueClass != null && isEntity(valueClass))
				p.add("properties", beanPropertyList(valueClass, depth - 1, budget));
			arr.add(p);
		}
		return arr;
	}

	/** Expand the synthetic 'Lib' to its libraries, and each library to its members. */
	private static JsonArray librariesJson(OrlangType libRegistry, Options opt) {
		JsonArray libs = new JsonArray();
		// Each property-kind member of the registry is one library, and the members of its type
		// become that library's list under the same per-type cap.
		OrlangMember[] members = safeMembers(libRegistry, 0);
		if (members == null)
			return libs;
		for (OrlangMember m : members) {
			if (m == null)
				continue;
			JsonObject lib = new JsonObject();
			lib.add("name", m.name());
			MigrationMcpSupport.addIfSet(lib, "description", cut(m.description()));
			OrlangType lt = expressionType(m);
			if (lt != null)
				lib.add("members", describeType(lt, opt.MaxMembersPerType));
			libs.add(lib);
		}
		return libs;
	}

	private static void addVariables(JsonObject out, String key, String accessor, OrlangVariable[] vars) {
		// Null or empty input adds neither the list nor its note; null entries are skipped.
		if (vars == null || vars.length == 0)
			return;
		JsonArray arr = new JsonArray();
		for (OrlangVariable v : vars) {
			if (v != null)
				arr.add(variableJson(v));
		}
		out.add(key, arr);
		out.add(key + "Note", accessor);
	}

	private static JsonObject variableJson(OrlangVariable v) {
		JsonObject o = new JsonObject();
		o.add("name", v.name());
		if (v.valueType() != null)
			o.add("type", typeName(v.valueType()));
		// A read-only variable can be read but never assigned.
		if (v.isReadOnly())
			o.add("readOnly", true);
		MigrationMcpSupport.addIfSet(o, "description", cut(v.description()));
		return o;
	}

	private static JsonObject memberJson(OrlangMember m) {
		JsonObject o = new JsonObject();
		o.add("name", m.name());
		OrlangType t = expressionType(m);
		if (t != null)
			o.add("type", typeName(t));
		MigrationMcpSupport.addIfSet(o, "description", cut(m.description()));
		return o;
	}

	private static JsonObject functionJson(OrlangFunction f) {
		JsonObject o = new JsonObject();
		o.add("name", f.name());
		String signature;
		// A signature that fails to render falls back to name(...), so one bad function does not
		// abort the dump.
		try {
			signature = f.signature(true);
		} catch (RuntimeException e) {
			signature = f.name() + "(...)";
		}
		o.add("signature", signature);
		if (f.valueType() != null)
			o.add("returns", typeName(f.valueType()));
		MigrationMcpSupport.addIfSet(o, "description", cut(f.description()));
		return o;
	}

	/** The static type of a member, regardless of how Orlang classifies it. */
	private static OrlangType expressionType(OrlangMember m) {
		if (m instanceof OrlangVariable)
			return ((OrlangVariable) m).valueType();
		if (m instanceof OrlangProperty)
			return ((OrlangProperty) m).valueType();
		if (m instanceof OrlangFunction)
			return ((OrlangFunction) m).valueType();
		// Other member kinds have no type, and callers then omit the type field.
		return null;
	}

	private static OrlangMember[] safeMembers(OrlangType type, int memberType) {
		// Returns null for a null type or when the member lookup throws; callers treat both cases
		// as having no members.
		if (type == null)
			return null;
		try {
			return type.members(memberType);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void remember(Map<String, OrlangType> types, OrlangType type) {
		// Primitives, arrays, collections, enums, String, Date and its subclasses, Object and
		// types without a Java class are skipped.
		if (type == null || type.isPrimitive() || type.isArray() || type.isCollection() || type.isEnum())
			return;
		Class<?> clazz = type.javaClass();
		if (clazz == null || clazz == String.class || Date.class.isAssignableFrom(clazz))
			return;
		if (clazz == Object.class)
			return;
		String name = typeName(type);
		// The first type seen under a display name is kept; a later, different type with the same
		// name is dropped.
		if (!types.containsKey(name))
			types.put(name, type);
	}

	private static boolean isVoid(OrlangType type) {
		// A null type counts as void, so a function without a known return type gets the note
		// without a return instruction.
		if (type == null || type == OrlangTypes.VOID)
			return true;
		Class<?> clazz = type.javaClass();
		// Covers both the primitive void class and the boxed Void class.
		return clazz == Void.TYPE || clazz == Void.class;
	}

	/** Display name of a type, falling back to its Java class name. */
	public static String typeName(OrlangType type) {
		try {
			// Falls back to the Java class name when the display name is empty or throws, and to
			// the type's string form when there is no class either.
			String name = type.displayName(true);
			if (!ae.isEmpty(name))
				return name;
		} catch (RuntimeException e) {
			// fall through
		}
		Class<?> clazz = type.javaClass();
		return clazz != null ? clazz.getName() : String.valueOf(type);
	}

	private static boolean isEntity(Class<?> clazz) {
		return clazz.isAnnotationPresent(Entity.class);
	}

	private static String safeClassCaption(Class<?> clazz) {
		try {
			return CaptionCache.classCaption(clazz);
		} catch (RuntimeException e) {
			// A caption lookup that throws gives null instead of propagating.
			return null;
		}
	}

	private static String safePropertyCaption(Class<?> clazz, String property) {
		try {
			return CaptionCache.propertyCaption(clazz, property);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String safeEnumItems(Class<?> clazz, String property) {
		try {
			return EnumItems.items(clazz, property);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String cut(String value) {
		if (value == null)
			return null;
		String trimmed = value.trim();
		// Trims first and then clips: a 300-character description becomes its first 240 characters
		// followed by an ellipsis, 241 in all; null stays null.
		return trimmed.length() > MAX_DESCRIPTION ? trimmed.substring(0, MAX_DESCRIPTION) + "\u2026" : trimmed;
	}
}
