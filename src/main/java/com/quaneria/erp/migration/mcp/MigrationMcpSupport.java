package com.quaneria.erp.migration.mcp;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.base.string.ae;
import com.quaneria.erp.migration.model.MigrationMapping;
import com.quaneria.erp.migration.model.MigrationOptionsSaveBean;
import com.quaneria.erp.migration.model.MigrationProject;
import com.quaneria.erp.migration.model.MigrationScriptData;
import com.quaneria.erp.migration.model.MigrationValidation;
import com.quaneria.erp.migration.ui.MigrationMappingDialog;
import com.quaneria.erp.migration.ui.MigrationProjectWindow;
import com.quaneria.orlang.scope.LanguageProblemType;
import com.quaneria.orlang.scope.v;

import java.util.List;

import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.swt.widgets.Shell;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Shared helpers for the Migration MCP tools: target resolution, JSON formatting and diagnostics.
 */
@Keep
@KeepClassMembers
public final class MigrationMcpSupport
{
	private MigrationMcpSupport()
	{
	}

	/**
	 * Thrown by a tool to signal a domain-level failure with a human/AI-readable message.
	 */
	@Keep
	@KeepClassMembers
	public static class ToolFailure extends Exception
	{
		private static final long serialVersionUID = 1L;

		public ToolFailure(String message)
		{
			super(message);
		}
	}

	/** Resolves the target project window or throws a {@link ToolFailure} with the ambiguity message. */
	public static MigrationProjectWindow requireProjectWindow() throws ToolFailure
	{
		MigrationProjectWindow window = MigrationMcpTarget.resolveProjectWindow();
		// Null covers both "none open" and "several, none picked"; describeAmbiguity re-reads the
		// registry to tell them apart.
		if (window == null) throw new ToolFailure(MigrationMcpTarget.describeAmbiguity());
		return window;
	}

	/**
	 * Resolves the mapping a tool should act on: a non-negative index wins; otherwise an exact {@code WPName} match, and failing that a case-insensitive match on the class simple name, is accepted when unambiguous.
	 */
	public static MigrationMapping findMapping(List<MigrationMapping> mappings, int logicalIndex, String wpName) throws ToolFailure
	{
		if (mappings == null || mappings.isEmpty()) throw new ToolFailure("The open migration project has no mappings.");
		// An explicit index wins over a name.
		if (logicalIndex >= 0)
		{
			// With 3 mappings and index 5 the message reads "(0..2)"; any negative index means no
			// index was given.
			if (logicalIndex >= mappings.size()) throw new ToolFailure("Mapping index " + logicalIndex + " is out of range; the project has " + mappings.size() + " mappings (0.." + (mappings.size() - 1) + ").");
			return mappings.get(logicalIndex);
		}
		if (ae.isEmpty(wpName)) throw new ToolFailure("Provide either 'index' or 'wpName' to identify the mapping.");
		// Count exact and simple-name matches separately; exact matches take precedence.
		MigrationMapping exact = null;
		int exactCount = 0;
		MigrationMapping simple = null;
		int simpleCount = 0;
		// "com.a.Foo" gives "Foo"; a name with no dot is used whole.
		String wanted = simpleName(wpName);
		for (MigrationMapping candidate : mappings)
		{
			String candidateName = candidate.getWPName();
			// Mappings without a WPName can never match by name.
			if (candidateName == null) continue;
			if (candidateName.equals(wpName))
			{
				exact = candidate;
				exactCount++;
			}
			else if (simpleName(candidateName).equalsIgnoreCase(wanted))
			{
				simple = candidate;
				simpleCount++;
			}
		}
		// A match that is not unique is refused rather than bound to the first.
		if (exactCount == 1) return exact;
		if (exactCount > 1) throw new ToolFailure("The project has " + exactCount + " mappings for '" + wpName + "'. Use 'index' instead - call migration_project_info to see the list.");
		// Simple-name matches count only when there is no exact match at all.
		if (simpleCount == 1) return simple;
		if (simpleCount > 1) throw new ToolFailure("'" + wpName + "' matches " + simpleCount + " mappings. Use the full class name or 'index' - call migration_project_info to see the list.");
		throw new ToolFailure("No mapping found for '" + wpName + "'. Call migration_project_info to see the available wpNames.");
	}

	private static String simpleName(String fqn)
	{
		if (fqn == null) return "";
		int dot = fqn.lastIndexOf('.');
		// A trailing dot gives "", so "a." matches only candidates whose simple name is also
		// empty.
		return dot >= 0 ? fqn.substring(dot + 1) : fqn;
	}

	/**
	 * True when {@code mapping} is the one currently open in the still-live mapping dialog.
	 */
	public static boolean isOpenInDialog(MigrationMapping mapping, MigrationMappingDialog dialog)
	{
		if (mapping == null || dialog == null || isAlive(dialog) == false) return false;
		// Identity comparison: an equal but distinct mapping object is not treated as open.
		return mapping == dialog.getMapping() || mapping == dialog.getWorkingCopy();
	}

	/** True when the mapping dialog's shell is present and not disposed. */
	public static boolean isAlive(MigrationMappingDialog dialog)
	{
		if (dialog == null) return false;
		Shell shell = dialog.getShell();
		return (shell != null && shell.isDisposed() == false);
	}

	/**
	 * Best-available Java name of the item class a mapping targets.
	 *
	 * <p>It prefers the canonical name of the resolved item class and falls back to the normalised declared {@code ClazzName}.
	 */
	public static String resolveItemClassName(MigrationMapping mapping)
	{
		if (mapping == null) return null;
		if (mapping.Target != null)
		{
			Class<?> resolved = mapping.Target.getItemClass();
			// getCanonicalName is null for local and anonymous classes, and the method then
			// returns null rather than using ClazzName.
			if (resolved != null) return resolved.getCanonicalName();
		}
		return ae.normalize(mapping.getClazzName());
	}

	/**
	 * The UI-free summary of one mapping - identity, state flags and script presence.
	 */
	public static JsonObject mappingSummary(MigrationMapping mapping, int logicalIndex)
	{
		JsonObject out = new JsonObject();
		out.add("index", logicalIndex);
		// addIfSet drops empty values, so these keys may be absent from the summary rather than
		// empty.
		addIfSet(out, "wpName", mapping.getWPName());
		// Resolved with the ClazzName fallback.
		addIfSet(out, "itemClassName", resolveItemClassName(mapping));

		addIfSet(out, "clazzName", mapping.getClazzName());
		addIfSet(out, "description", mapping.getDescription());
		out.add("procState", mapping.getProcState());
		out.add("procStateText", procStateText(mapping.getProcState()));
		out.add("firmBound", mapping.isFirmBound());
		out.add("periodBound", mapping.isPeriodBound());
		out.add("multiRow", mapping.isMultiRow());
		out.add("hasSql", ae.isEmpty(mapping.getDataReadSql()) == false);
		out.add("scripts", scriptStates(mapping));
		return out;
	}

	/** One {@link #mappingSummary} per mapping of the project. */
	public static JsonArray describeMappings(MigrationProject project)
	{
		JsonArray out = new JsonArray();
		for (int idx = 0; idx < project.Mappings.size(); idx++)
			out.add(mappingSummary(project.Mappings.get(idx), idx));
		return out;
	}

	/** One summary per validation of the project: identity, state, SQL presence and script state. */
	public static JsonArray describeValidations(MigrationProject project)
	{
		JsonArray out = new JsonArray();
		for (int idx = 0; idx < project.Validations.size(); idx++)
		{
			MigrationValidation validation = project.Validations.get(idx);
			JsonObject summary = new JsonObject();
			summary.add("index", idx);
			addIfSet(summary, "wpName", validation.getWPName());
			summary.add("procState", validation.getProcState());
			summary.add("procStateText", procStateText(validation.getProcState()));
			summary.add("hasSql", ae.isEmpty(validation.getDataReadSql()) == false);
			summary.add("script", scriptState(validation.getScript()));
			out.add(summary);
		}
		return out;
	}

	/**
	 * A script's state and body: the live editor text when given, else the stored source. With live text it also tells
	 * whether that text differs from the stored one.
	 */
	public static JsonObject scriptJson(MigrationScriptData data, String liveText, String storedText)
	{
		JsonObject out = scriptState(data);
		String code = (liveText != null) ? liveText : ((data != null) ? data.ScriptCode : null);
		out.add("code", (code != null) ? code : "");
		if (liveText != null)
		{
			out.add("readSource", "mapping-editor-dialog");
			out.add("differsFromStored", liveText.equals((storedText != null) ? storedText : "") == false);
		}
		return out;
	}

	/**
	 * Which of the three per-mapping scripts carry source and which are compiled.
	 */
	public static JsonObject scriptStates(MigrationMapping mapping)
	{
		JsonObject out = new JsonObject();
		out.add("parse", scriptState(mapping.getParseScript()));
		out.add("resolve", scriptState(mapping.getResolveScript()));
		out.add("build", scriptState(mapping.getBuildScript()));
		return out;
	}

	static JsonObject scriptState(MigrationScriptData script)
	{
		JsonObject out = new JsonObject();
		boolean hasSource = (script != null && ae.isEmpty(script.ScriptCode) == false);
		// hasSource and compiled are judged on their own, so compiled with no source is reported
		// as is.
		boolean compiled = (script != null && script.ClassBytes != null && script.ClassBytes.length > 0);
		out.add("hasSource", hasSource);
		out.add("compiled", compiled);
		// Flag source that still needs compiling.
		if (hasSource && compiled == false) out.add("note", "source present but not compiled - run migration_compile_scripts");
		return out;
	}

	/** Serialises the run settings; a missing bean yields only a {@code defaulted} flag. */
	public static JsonObject optionsJson(MigrationOptionsSaveBean options)
	{
		JsonObject out = new JsonObject();
		if (options == null)
		{
			// No other keys are written, so readers must treat every setting as absent.
			out.add("defaulted", true);
			return out;
		}
		out.add("logLevel", options.LogLevel);
		out.add("threadCount", options.ThreadCount);
		out.add("operation", options.Operation);
		out.add("operationText", operationText(options.Operation));
		out.add("onError", options.OnError);
		out.add("cacheType", options.CacheType);
		out.add("batchSize", options.BatchSize);
		out.add("updateMode", options.UpdateMode);
		out.add("updateCond", options.UpdateCond);
		return out;
	}

	public static String procStateText(int state)
	{
		switch (state)
		{
			case 0:   return "to be transferred";
			case 1:   return "transferred";
			case 2:   return "ignored (excluded from export and execution)";
			// Unknown values echo the number, for example 7 gives "unknown (7)".
			default:  return "unknown (" + state + ")";
		}
	}

	public static String operationText(int operation)
	{
		switch (operation)
		{
			case 0:  return "create only, never save (dry run)";
			case 1:  return "create and save";
			case 2:  return "save on transaction completion";
			default: return "unknown (" + operation + ")";
		}
	}

	public static String optString(JsonObject args, String key)
	{
		if (args == null || args.get(key) == null || args.get(key).isNull()) return null;
		// Non-string values arrive as their JSON text: 42 gives "42", true gives "true".
		String value = args.get(key).isString() ? args.get(key).asString() : args.get(key).toString();
		return ae.normalize(value);
	}

	public static int optInt(JsonObject args, String key, int defaultValue)
	{
		if (args == null || args.get(key) == null || args.get(key).isNull()) return defaultValue;
		// A value of the wrong type falls back to the default silently: "3" as a string or 1.5
		// both throw inside asInt.
		try { return args.get(key).asInt(); } catch (RuntimeException rex) { return defaultValue; }
	}

	public static boolean optBoolean(JsonObject args, String key, boolean defaultValue)
	{
		if (args == null || args.get(key) == null || args.get(key).isNull()) return defaultValue;
		try { return args.get(key).asBoolean(); } catch (RuntimeException rex) { return defaultValue; }
	}

	public static void addIfSet(JsonObject object, String key, String value)
	{
		if (ae.isEmpty(value) == false) object.add(key, value);
	}

	public static JsonArray toStringArray(List<String> values)
	{
		JsonArray array = new JsonArray();
		if (values != null) for (String value : values) { array.add(value); }
		return array;
	}

	/** The raw value of a string argument, or {@code null} when absent or empty; unlike {@link #optString} it is not normalised. */
	public static String rawString(JsonObject args, String key)
	{
		if (args == null || args.get(key) == null || args.get(key).isNull()) return null;
		String value = args.get(key).isString() ? args.get(key).asString() : args.get(key).toString();
		// Unlike optString, surrounding whitespace and inner content are kept exactly as sent.
		return ae.isEmpty(value) ? null : value;
	}

	/** True when the argument JSON carries a non-null {@code key} (so an absent optional can be told apart from an explicit false or zero). */
	public static boolean hasArg(JsonObject args, String key)
	{
		return (args != null && args.get(key) != null && args.get(key).isNull() == false);
	}

	/** Folds one phase's problems into the shared {@code errors} array, phase-tagged. */
	public static void collectDiagnostics(JsonArray errors, String phase, v[] problems)
	{
		if (problems == null) return;
		for (v problem : problems)
		{
			if (problem == null) continue;
			LanguageProblemType type = problem.d();
			// A problem with no type is reported as ERROR, so it still counts in
			// hasErrorDiagnostic.
			addDiagnostic(errors, phase, (type != null) ? type.name() : "ERROR", problem.e(), problem.b());
		}
	}

	/** Folds the raw JDT problems of a generated-code compile into the shared {@code errors} array, phase-tagged and carrying the generated-Java line JDT reports. */
	public static void collectJavaDiagnostics(JsonArray errors, String phase, IProblem[] problems)
	{
		if (problems == null) return;
		for (IProblem problem : problems)
		{
			if (problem == null) continue;
			// Location is null, so no line or column keys are added; only generatedJavaLine places
			// the problem.
			JsonObject diagnostic = addDiagnostic(errors, phase, problem.isError() ? "ERROR" : "WARN", null, problem.getMessage());
			diagnostic.add("generatedJavaLine", problem.getSourceLineNumber());
		}
	}

	public static JsonObject addDiagnostic(JsonArray errors, String phase, String severity, String location, String message)
	{
		JsonObject err = new JsonObject();
		err.add("phase", phase);
		err.add("severity", severity);
		if (location != null)
		{
			err.add("location", location);
			// Parse parts back out when the location is line:column.
			int colon = location.indexOf(':');
			// The colon must come after at least one character. "12:5" gives line 12 and column 5.
			// "12:x" adds line 12 and then fails on the column. "3:4:5" adds line 3 and no column.
			if (colon > 0)
			{
				try
				{
					err.add("line", Integer.parseInt(location.substring(0, colon)));
					err.add("column", Integer.parseInt(location.substring(colon + 1)));
				}
				catch (NumberFormatException ignored) {}
			}
		}
		err.add("message", message == null ? "" : message);
		errors.add(err);
		return err;
	}

	/** A typed, described JSON-Schema property. */
	public static JsonObject schemaProp(String type, String description)
	{
		JsonObject prop = new JsonObject();
		prop.add("type", type);
		prop.add("description", description);
		return prop;
	}

	/**
	 * Wraps a properties object into a closed JSON-Schema object ({@code additionalProperties:false}).
	 */
	public static JsonObject objectSchema(JsonObject properties)
	{
		JsonObject schema = new JsonObject();
		schema.add("type", "object");
		schema.add("properties", properties);
		// Arguments not listed in properties are rejected by schema validation.
		schema.add("additionalProperties", false);
		return schema;
	}

	/** True when a diagnostics array carries an {@code ERROR} severity. */
	public static boolean hasErrorDiagnostic(JsonArray diagnostics)
	{
		for (int idx = 0; idx < diagnostics.size(); idx++)
		{
			// asObject throws on a non-object element, so every entry must be built by
			// addDiagnostic.
			JsonValue severity = diagnostics.get(idx).asObject().get("severity");
			if (severity != null && severity.isString() && "ERROR".equals(severity.asString())) return true;
		}
		return false;
	}

	/** A throwable's message, falling back to its {@code toString()} when it has none. */
	public static String messageOf(Throwable throwable)
	{
		if (throwable == null) return "";
		String message = throwable.getMessage();
		return ae.isEmpty(message) ? throwable.toString() : message;
	}
}
