/*
 * Implements a tool that creates or updates an Excel import template from JSON arguments in one
 * call. call hands the arguments to save and turns any ToolFailure into an error result, so a
 * broken rule becomes a message rather than an exception. save picks the template (by reference,
 * by code, or new), fixes its target screen and import type, copies only the fields that were
 * passed, fills empty key defaults, and compiles the row script when needed. It then validates the
 * template client side. All of these steps run before the store call, so a failure in any of them
 * stores nothing, and success returns a JSON summary.
 */
package com.quaneria.erp.migration.mcp.excel;

import static com.quaneria.erp.migration.mcp.MigrationMcpSupport.hasArg;
import static com.quaneria.erp.migration.mcp.MigrationMcpSupport.objectSchema;
import static com.quaneria.erp.migration.mcp.MigrationMcpSupport.optBoolean;
import static com.quaneria.erp.migration.mcp.MigrationMcpSupport.optString;
import static com.quaneria.erp.migration.mcp.MigrationMcpSupport.rawString;
import static com.quaneria.erp.migration.mcp.MigrationMcpSupport.schemaProp;
import static com.quaneria.erp.migration.mcp.excel.ExcelMcpSupport.parseApplyType;
import static com.quaneria.erp.migration.mcp.excel.ExcelMcpSupport.parseImportType;
import static com.quaneria.erp.migration.mcp.excel.ExcelMcpSupport.parseResolveFailed;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.base.impex.DataValidationResult;
import com.quaneria.base.interfaces.IDataObjectRefType;
import com.quaneria.base.string.ae;
import com.quaneria.bui.wp.ServerWPDefinition;
import com.quaneria.erp.migration.browser.ImportTargetScreens;
import com.quaneria.erp.migration.browser.TemplateScreen;
import com.quaneria.erp.migration.excel.script.RowScriptCompiler;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport.ToolFailure;
import com.quaneria.erp.migration.objects.ExcelImportTemplate;
import com.quaneria.erp.migration.objects.ExcelImportTemplateColumn;
import com.quaneria.orlang.model.bf;
import com.quaneria.orlang.model.bg;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.system.objects.ClientValidationType;
import com.quaneria.workbench.common.ai;
import com.quaneria.workbench.wp.WPDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Creates or updates an Excel import template. Both cases are one call: pass
 * {@code template} (code or reference) to update, or a {@code code} not in use
 * to create; the screen and import type of an existing template cannot change.
 *
 * <p>On create, {@code importType} defaults to byLines when the screen has a
 * grouping property, otherwise to regular. When {@code columns} is given, the
 * whole column list is replaced.</p>
 *
 * <p>A compile error in {@code scriptCode} saves nothing and fails the whole
 * call.</p>
 */
@Keep
@KeepClassMembers
public class ExcelTemplateSaveTool implements McpTool {

	@Override
	public String getName() {
		return "excel_template_save";
	}

	@Override
	public String getDescription() {
		// This text is what a client reads to learn the calling rules, so keep it in step with
		// save and buildColumns whenever either changes.
		return "Create or update an Excel import template (Excel Veri Şablonu). Create: give 'code' (new), 'wp' (from excel_import_targets) and 'columns'. Update: give 'template' (code or reference), or a 'code' that exists; only the fields you pass change, and 'columns' replaces the whole column list. The screen and importType of a template cannot change. A column is {propertyPath, title?, applyType?, resolveFailed?, enumSlist?} (or just the path string); the title defaults to the property caption and is the header the file must carry. Regular templates need uniqueKey1 (a column path that finds the record to update; defaults to 'code' when that is a column); byLines templates group rows by parentKey (defaults to the screen's groupProperty). 'scriptCode' is the optional Orlang row script; it is compiled and a compile error saves nothing. Feature set templates are not supported here.";
	}

	@Override
	public JsonObject getInputSchema() {
		JsonObject properties = new JsonObject();
		properties.add("template", schemaProp("string", "Existing template to update: code or reference."));
		properties.add("code", schemaProp("string", "Template code: the new template's code, or a new code for 'template'."));
		properties.add("description", schemaProp("string", "Template description."));
		properties.add("wp", schemaProp("string", "Target screen for a new template: wpName, entity class or exact title."));
		properties.add("importType", schemaProp("string", "regular or byLines; default from the screen."));
		properties.add("defaultFileName", schemaProp("string", "File name suggested for the blank template file."));
		JsonObject columnItem = new JsonObject();
		JsonObject columnItemProperties = new JsonObject();
		columnItemProperties.add("propertyPath", schemaProp("string", "Property path from excel_import_targets."));
		columnItemProperties.add("title", schemaProp("string", "Column header; default the property caption."));
		columnItemProperties.add("applyType", schemaProp("string", "apply (default), insertOnly, updateOnly or ignore."));
		columnItemProperties.add("resolveFailed", schemaProp("string", "When a reference does not resolve: error (default), warn or ignore."));
		columnItemProperties.add("enumSlist", schemaProp("string", "Accepted values as 'Caption~tag|...'; default the screen's list."));
		// A column item may be an object or a bare string, which matches buildColumns: a string
		// item is taken as the path and every other column setting keeps its default.
		columnItem.add("type", new JsonArray().add("object").add("string"));
		columnItem.add("properties", columnItemProperties);
		JsonObject columns = schemaProp("array", "The columns in file order; replaces the existing list.");
		columns.add("items", columnItem);
		properties.add("columns", columns);
		properties.add("uniqueKey1", schemaProp("string", "Column path identifying an existing record (regular)."));
		properties.add("uniqueKey2", schemaProp("string", "Second identifying column path (optional)."));
		properties.add("parentKey", schemaProp("string", "Grouping column path (byLines)."));
		// save stores this flag on the template as 1 or 0, and a stored 1 adds a note to the
		// result.
		properties.add("operationColumn", schemaProp("boolean", "Add the 'İşlem' first column choosing insert/update per row."));
		// save reads this value with rawString rather than optString, and only when the key is
		// present.
		properties.add("scriptCode", schemaProp("string", "Orlang row script; empty string removes it."));
		return objectSchema(properties);
	}

	@Override
	public McpToolResult call(JsonObject arguments) throws Exception {
		// Only ToolFailure is caught here; any other exception leaves call, which declares throws
		// Exception.
		try {
			return save(arguments);
		} catch (ToolFailure failure) {
			return McpToolResult.error(failure.getMessage());
		}
	}

	private McpToolResult save(JsonObject args) throws Exception {
		// One monitor is shared by every lookup and by the final store call.
		NullProgressMonitor monitor = new NullProgressMonitor();
		String templateRef = optString(args, "template");
		String code = optString(args, "code");
		String wpKey = optString(args, "wp");
		// A negative result is treated below as "no import type asked for"; on create the screen
		// then chooses the type, and on update the stored type is kept.
		int requestedImportType = parseImportType(optString(args, "importType"));
		ExcelImportTemplate template;
		WPDefinition<?> wpDef;
		boolean created;
		// 'template' takes priority over 'code'; when both are given, the code becomes the new
		// code of the referenced template (see the rename step further down).
		if (templateRef != null) {
			created = false;
			template = ExcelMcpSupport.readFull(monitor, ExcelMcpSupport.resolveTemplate(monitor, templateRef));
		} else if (code != null) {
			// A code that is not found means create, and a code that is found means update, so
			// repeating a create call with the same code edits the template instead of failing.
			ExcelImportTemplate existing = ExcelMcpSupport.findTemplateByCode(monitor, code);
			created = existing == null;
			template = created ? new ExcelImportTemplate() : ExcelMcpSupport.readFull(monitor, existing);
		} else {
			throw new ToolFailure("Give 'code' for a new template, or 'template' to update one.");
		}
		if (created) {
			// import type 1 = feature set
			if (requestedImportType == 1) {
				throw new ToolFailure("Feature set templates are not supported here; create them in the Excel Veri Şablonu screen.");
			}
			// The create path passes the requested type to the screen lookup, while the update
			// path below passes -1.
			wpDef = ExcelMcpSupport.resolveTargetWP(wpKey, requestedImportType);
			// 2 = byLines when the screen has a group property, else 0 = regular
			int importType = requestedImportType >= 0 ? requestedImportType : (ImportTargetScreens.groupProperty(wpDef) != null ? 2 : 0);
			template.setImportType(importType);
			template.setCode(code);
			// This check comes after the screen is resolved, so an unknown 'wp' is reported before
			// a missing 'columns'.
			if (!hasArg(args, "columns"))
				throw new ToolFailure("A new template needs 'columns'.");
		} else {
			if (template.getImportType() == 1)
				throw new ToolFailure("Feature set templates are not supported here; edit them in the Excel Veri Şablonu screen.");
			// On update the screen comes from the stored template; a 'wp' argument is only
			// compared against it and never replaces it.
			wpDef = TemplateScreen.of(template);
			if (wpDef == null)
				throw new ToolFailure("The template's screen (" + template.getBeanClass() + ") is not registered in this client.");
			if (wpKey != null) {
				WPDefinition<?> requested = ExcelMcpSupport.resolveTargetWP(wpKey, -1);
				// Screens are compared by wpName, so a different spelling of the same screen
				// (wpName, entity class or title) is accepted.
				if (!ExcelMcpSupport.wpName(requested).equals(ExcelMcpSupport.wpName(wpDef)))
					throw new ToolFailure("A template's screen cannot change; create a new template for " + wpKey + ".");
			}
			if (requestedImportType >= 0 && requestedImportType != template.getImportType())
				throw new ToolFailure("A template's importType cannot change.");
			// Renaming is done only when a reference was given; in a code-only lookup the code
			// already matched the stored one.
			if (templateRef != null && code != null) {
				template.setCode(code);
			}
		}

		// Each hasArg guard means an absent field keeps its stored value on update.
		if (hasArg(args, "description"))
			template.setDescription(optString(args, "description"));
		if (hasArg(args, "defaultFileName"))
			template.setDefaultFileName(optString(args, "defaultFileName"));
		// The column list is replaced as a whole; no old column is merged or kept.
		if (hasArg(args, "columns"))
			template.setLines(buildColumns(template, wpDef, args.get("columns")));
		if (hasArg(args, "uniqueKey1"))
			template.setColUniqueKey1(optString(args, "uniqueKey1"));
		if (hasArg(args, "uniqueKey2"))
			template.setColUniqueKey2(optString(args, "uniqueKey2"));
		if (hasArg(args, "parentKey"))
			template.setColParentKey(optString(args, "parentKey"));
		if (hasArg(args, "operationColumn"))
			template.setColOperation(optBoolean(args, "operationColumn", false) ? 1 : 0);

		// This runs after the explicit fields are applied, so a key that was passed wins and the
		// defaults only fill empty keys.
		applyKeyDefaults(template, wpDef);

		// The screen identity is written on every save, updates included, so it always matches the
		// wpDef that was used to check the columns.
		template.setWP(wpDef.getClass().getCanonicalName());
		template.setBeanClass(wpDef.getItemClass().getName());
		template.setClassType(wpDef.getCanonicalType());
		template.setClassHash(wpDef.D());

		// The script is always compiled on create, but on update only when 'scriptCode' is passed;
		// otherwise the stored script is left as it is and not checked again.
		if (created || hasArg(args, "scriptCode")) {
			if (hasArg(args, "scriptCode"))
				template.setScriptCode(rawString(args, "scriptCode"));
			String compileError = compileScript(template, wpDef);
			if (compileError != null)
				throw new ToolFailure("The row script does not compile; nothing was saved.\n" + compileError);
		}

		// Validation runs after compilation and before the store call, so an invalid template is
		// rejected without anything being stored.
		validate(template);

		// The code, column count and headers are taken from the template before the store call,
		// with headers in column order.
		String savedCode = template.getCode();
		int columnCount = template.getLines().size();
		JsonArray headers = new JsonArray();
		for (ExcelImportTemplateColumn column : template.getLines())
			headers.add(ae.nonNull(column.getColumnTitle()));

		Object saved = ai.a(monitor, template, 2);
		// A returned IDataObjectRefType is replaced by its reference, and the reference appears in
		// the result only when it is a Number.
		if (saved instanceof IDataObjectRefType)
			saved = ((IDataObjectRefType) saved).getReference();

		JsonObject result = new JsonObject();
		result.add("created", created);
		if (saved instanceof Number)
			result.add("reference", ((Number) saved).longValue());
		result.add("code", savedCode);
		result.add("screen", ExcelMcpSupport.wpJson(wpDef));
		result.add("columnCount", columnCount);
		result.add("headers", headers);
		// This checks the stored flag, so the note also appears when the flag was set earlier and
		// was not passed in this call.
		if (template.getColOperation() == 1)
			result.add("note", "The file also needs the 'İşlem' operation column first (excel_template_file writes it).");
		return McpToolResult.text(result.toString());
	}

	// ---------- columns ----------

	private static List<ExcelImportTemplateColumn> buildColumns(ExcelImportTemplate template, WPDefinition<?> wpDef, JsonValue columns) throws ToolFailure {
		// An empty array is refused, so 'columns' can never clear all of a template's columns.
		if (!columns.isArray() || columns.asArray().size() == 0)
			throw new ToolFailure("'columns' must be a non-empty array.");
		// The resolver needs a ServerWPDefinition; any other WPDefinition fails here with a
		// ClassCastException.
		bg resolver = new bg((ServerWPDefinition) wpDef);
		List<ExcelImportTemplateColumn> cols = new ArrayList<ExcelImportTemplateColumn>();
		Set<String> usedPaths = new HashSet<String>();
		Set<String> usedTitles = new HashSet<String>();
		JsonArray array = columns.asArray();
		for (int i = 0; i < array.size(); i++) {
			JsonValue item = array.get(i);
			// spec is null for a string item, so for that item the title, applyType, resolveFailed
			// and enumSlist all fall back to their defaults.
			JsonObject spec = item.isObject() ? item.asObject() : null;
			String requestedPath = item.isString() ? ae.normalize(item.asString()) : optString(spec, "propertyPath");
			if (requestedPath == null)
				throw new ToolFailure("Column " + (i + 1) + " has no propertyPath.");
			// Paths starting with '@' are refused, so the operation column can only be turned on
			// through the operationColumn flag.
			if (requestedPath.startsWith("@"))
				throw new ToolFailure("Column " + (i + 1) + ": reserved paths are not columns; use operationColumn=true for the operation column.");
			bf property = resolver.a(requestedPath);
			if (property == null)
				throw new ToolFailure("Column " + (i + 1) + ": '" + requestedPath + "' is not a property of " + wpDef.getBrowserTitle() + ". Call excel_import_targets with wp (and parent for nested paths).");
			if (property.e != null && (Collection.class.isAssignableFrom(property.e) || property.e.isArray()))
				throw new ToolFailure("Column " + (i + 1) + ": '" + requestedPath + "' is a collection; a column fills a single value.");
			String title = spec != null ? optString(spec, "title") : null;
			// When no title is given, a non-empty value from the resolved property is used, and
			// the requested path is the last fallback.
			if (title == null)
				title = !ae.isEmpty(property.g) ? property.g : requestedPath;
			if (!usedPaths.add(property.c))
				throw new ToolFailure("Column " + (i + 1) + ": '" + requestedPath + "' appears twice.");
			// Titles are compared in lower case with Locale.ROOT, so "Code" and "code" clash, and
			// the result does not depend on the default locale.
			if (!usedTitles.add(title.toLowerCase(Locale.ROOT)))
				throw new ToolFailure("Column " + (i + 1) + ": the title '" + title + "' appears twice; give a distinct 'title'.");
			ExcelImportTemplateColumn column = new ExcelImportTemplateColumn();
			column.setOwner(template);
			// The sort index is the zero-based array position, so the order of the array is the
			// column order of the file.
			column.setSortIndex(i);
			column.setColumnTitle(title);
			column.setPropertyPath(property.c);
			// Only object items set these three fields; string items leave them at the values a
			// new column starts with.
			if (spec != null) {
				column.setApplyType(parseApplyType(spec.get("applyType")));
				column.setResolveFailed(parseResolveFailed(spec.get("resolveFailed")));
				column.setEnumSlist(optString(spec, "enumSlist"));
			}
			cols.add(column);
		}
		return cols;
	}

	// ---------- defaults ----------

	/**
	 * byLines defaults its parent key to the screen's group property; regular
	 * defaults its first unique key to the code column when code is a column.
	 */
	private static void applyKeyDefaults(ExcelImportTemplate template, WPDefinition<?> wpDef) {
		if (template.getImportType() == 2) {
			if (ae.isEmpty(template.getColParentKey()))
				template.setColParentKey(ImportTargetScreens.groupProperty(wpDef));
		} else if (ae.isEmpty(template.getColUniqueKey1()) && template.indexOfColumn("code") >= 0) {
			template.setColUniqueKey1("code");
		}
	}

	// ---------- script ----------

	private static String compileScript(ExcelImportTemplate template, WPDefinition<?> wpDef) {
		// The compile runs with this class's loader as the thread's context loader, and the
		// finally block restores the previous loader even when compile throws.
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(ExcelTemplateSaveTool.class.getClassLoader());
		try {
			// save treats a null return as success and any other value as the compile error text.
			return new RowScriptCompiler().compile(template, wpDef.getItemClass());
		} finally {
			thread.setContextClassLoader(previous);
		}
	}

	// ---------- validation ----------

	private static void validate(ExcelImportTemplate template) throws ToolFailure {
		// severity 4 and above is an error
		DataValidationResult templateResult = template.validateClientSide(ClientValidationType.NORMAL);
		// The template is checked first and then each column; the first error stops the loop, and
		// a column is named by its 1-based position.
		if (templateResult != null && templateResult.Severity >= 4)
			throw new ToolFailure("The template is not valid: " + describe(templateResult) + ". Nothing was saved.");
		List<ExcelImportTemplateColumn> cols = template.getLines();
		for (int i = 0; i < cols.size(); i++) {
			DataValidationResult result = cols.get(i).validateClientSide(ClientValidationType.NORMAL);
			if (result != null && result.Severity >= 4)
				throw new ToolFailure("Column " + (i + 1) + " is not valid: " + describe(result) + ". Nothing was saved.");
		}
	}

	private static String describe(DataValidationResult result) {
		String property = result.Property;
		// Internal field names are mapped to the tool's argument names, so the message points at
		// the parameter the caller passed; for example, Property "colParentKey" with message M
		// gives "parentKey: M", and a null Property gives M alone.
		if ("colUniqueKey1".equals(property))
			property = "uniqueKey1";
		else if ("colUniqueKey2".equals(property))
			property = "uniqueKey2";
		else if ("colParentKey".equals(property))
			property = "parentKey";
		return (property != null ? property + ": " : "") + result.Message;
	}

}
