/*
 * Turns a JSON report document into a ReportDefinition and back. Reading parses the text, checks
 * the header and copies the report fields onto def. It then builds a JasperDesign in a fixed order
 * (page, parameters, groups, variables, bands) and stores it on def as UTF-8 JRXML bytes. Writing
 * loads those bytes and emits the same object shape. Keys and elements the format does not cover
 * become warnings and are skipped; wrong JSON types, missing required values and unknown names
 * throw ToolFailure. The small getters share one rule: an absent key and a JSON null both read as
 * missing.
 */
package com.quaneria.relax.system.impex;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.eclipsesource.json.ParseException;
import com.quaneria.designer.report.json.d;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.system.objects.ReportDefinition;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRGroup;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRVariable;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignRectangle;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignTextElement;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JRDesignVariable;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.type.CalculationEnum;
import net.sf.jasperreports.engine.type.HorizontalTextAlignEnum;
import net.sf.jasperreports.engine.type.HyperlinkTypeEnum;
import net.sf.jasperreports.engine.type.OrientationEnum;
import net.sf.jasperreports.engine.type.ResetTypeEnum;
import net.sf.jasperreports.engine.type.WhenNoDataTypeEnum;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.engine.xml.JRXmlWriter;

/**
 * Report design JSON "format v1": reads a document into a {@link ReportDefinition} (its design is
 * kept as JRXML) and writes a definition back as a document. Fields are not part of the document:
 * the compiler declares them from the {@code $F{...}} paths the expressions use.
 */
public final class ReportDesignJson {

	/** The bands of a page, in print order. */
	private static final List<String> BANDS = List.of("title", "pageHeader", "columnHeader", "detail", "columnFooter",
			"pageFooter", "summary");
	/** Parameter and variable types by their short names. */
	private static final Map<String, Class<?>> TYPES = Map.of("String", String.class, "Integer", Integer.class,
			"Long", Long.class, "BigDecimal", java.math.BigDecimal.class, "Double", Double.class, "Boolean", Boolean.class,
			"Date", java.util.Date.class);
	/**
	 * Header keys that read handles; any other key in 'report' is warned about and ignored.
	 */
	private static final Set<String> REPORT_KEYS = Set.of("code", "description", "reportType", "wpName", "designGuid", "status");
	/**
	 * Keys of 'design' that read handles; the contents of 'bands' get their own key check against
	 * BANDS.
	 */
	private static final Set<String> DESIGN_KEYS = Set.of("page", "dataSource", "parameters", "variables", "groups", "bands");
	/**
	 * One key set serves every element type, so a key such as 'text' on a line element draws no
	 * warning even though that type ignores it.
	 */
	private static final Set<String> ELEMENT_KEYS = Set.of("type", "x", "y", "width", "height", "text", "expression",
			"pattern", "bold", "fontSize", "align", "link");

	private ReportDesignJson() {}

	/** Reads the v1 document {@code json} into {@code def}; what cannot be read goes to {@code warnings}. */
	public static void readDocument(String json, ReportDefinition def, d warnings) throws Exception {
		// Failures thrown by JasperReports or minimal-json while reading become ToolFailure, so
		// the caller sees one failure type carrying the library's message.
		try {
			read(json, def, warnings);
		} catch (JRException | UnsupportedOperationException e) {
			// duplicate names (JasperReports) and values of the wrong JSON type (minimal-json)
			throw new MigrationMcpSupport.ToolFailure("The report document cannot be read: " + e.getMessage());
		}
	}

	private static void read(String json, ReportDefinition def, d warnings) throws Exception {
		JsonObject document;
		try {
			JsonValue value = Json.parse(json);
			// A valid JSON value that is not an object, such as an array or a number, is rejected
			// before any key is looked up.
			if (!value.isObject()) throw new MigrationMcpSupport.ToolFailure("The report document must be a JSON object.");
			document = value.asObject();
		} catch (ParseException e) {
			throw new MigrationMcpSupport.ToolFailure("The report document is not valid JSON: " + e.getMessage());
		}
		JsonObject report = object(document, "report");
		JsonObject designJson = object(document, "design");
		if (report == null || designJson == null)
			throw new MigrationMcpSupport.ToolFailure("The report document needs a 'report' header and a 'design' object.");
		// formatVersion counts as a known key, but its value is not checked; the empty path makes
		// unknown top-level keys appear under their bare names.
		unknownKeys(document, Set.of("formatVersion", "report", "design"), "", warnings);
		unknownKeys(report, REPORT_KEYS, "report", warnings);
		unknownKeys(designJson, DESIGN_KEYS, "design", warnings);
		def.setCode(string(report, "code"));
		def.setWPName(string(report, "wpName"));
		// def is modified in place before this check, so a thrown failure can leave code and
		// wpName already set on it.
		if (def.getCode() == null || def.getWPName() == null)
			throw new MigrationMcpSupport.ToolFailure("report.code and report.wpName are required.");
		def.setDescription(string(report, "description"));
		// An absent reportType or status reads as 0; a non-numeric value makes getInt throw
		// UnsupportedOperationException, which readDocument turns into ToolFailure.
		def.setReportType(report.getInt("reportType", 0));
		def.setStatus(report.getInt("status", 0));
		def.setDesignGuid(string(report, "designGuid"));
		JsonObject dataSource = object(designJson, "dataSource");
		// Without a dataSource object the query is cleared to null rather than left as it was.
		def.setQuery(dataSource != null ? string(dataSource, "queryCode") : null);

		JasperDesign design = new JasperDesign();
		design.setName(def.getCode());
		// Every design built here prints all sections except detail when there is no data.
		design.setWhenNoDataType(WhenNoDataTypeEnum.ALL_SECTIONS_NO_DETAIL);
		// readPage fills in defaults when 'page' is absent, so the design always gets a page size,
		// margins and a column width.
		readPage(object(designJson, "page"), design);
		for (JsonObject parameter : list(designJson, "parameters", "design.parameters")) {
			JRDesignParameter p = new JRDesignParameter();
			p.setName(required(parameter, "name", "design.parameters"));
			p.setValueClass(type(parameter, "design.parameters." + p.getName()));
			// prompt defaults to true when absent.
			p.setForPrompting(parameter.getBoolean("prompt", true));
			p.setDescription(string(parameter, "description"));
			p.setDefaultValueExpression(expression(string(parameter, "default")));
			design.addParameter(p);
		}
		// Groups are added before variables because a variable reset by group looks its group up
		// in the design's group map.
		for (JsonObject groupJson : list(designJson, "groups", "design.groups")) {
			JRDesignGroup group = new JRDesignGroup();
			group.setName(required(groupJson, "name", "design.groups"));
			group.setExpression(expression(required(groupJson, "expression", "design.groups." + group.getName())));
			String path = "design.groups." + group.getName();
			// Group sections hold a list of bands; addBand skips a missing header or footer, so
			// the section stays empty.
			addBand((JRDesignSection) group.getGroupHeaderSection(), band(object(groupJson, "header"), path + ".header", warnings));
			addBand((JRDesignSection) group.getGroupFooterSection(), band(object(groupJson, "footer"), path + ".footer", warnings));
			design.addGroup(group);
		}
		for (JsonObject variable : list(designJson, "variables", "design.variables")) {
			JRDesignVariable v = new JRDesignVariable();
			v.setName(required(variable, "name", "design.variables"));
			String path = "design.variables." + v.getName();
			v.setValueClass(type(variable, path));
			// Calculation and reset type match JasperReports names case-insensitively; absent
			// values give NOTHING and REPORT.
			v.setCalculation(enumOf(CalculationEnum.class, string(variable, "calculation"), CalculationEnum.NOTHING, path));
			v.setExpression(expression(string(variable, "expression")));
			v.setResetType(enumOf(ResetTypeEnum.class, string(variable, "resetType"), ResetTypeEnum.REPORT, path));
			// A GROUP reset needs 'resetGroup' to name a group read above; an absent or unknown
			// name fails.
			if (v.getResetTypeValue() == ResetTypeEnum.GROUP) {
				JRGroup group = design.getGroupsMap().get(string(variable, "resetGroup"));
				if (group == null) throw new MigrationMcpSupport.ToolFailure(path + ": 'resetGroup' must name a group.");
				v.setResetGroup(group);
			}
			design.addVariable(v);
		}
		JsonObject bands = object(designJson, "bands");
		if (bands != null) {
			// BANDS copied into a set serves as the known keys, so a misspelled band name is only
			// warned about and the band is not read.
			unknownKeys(bands, Set.copyOf(BANDS), "design.bands", warnings);
			design.setTitle(band(object(bands, "title"), "design.bands.title", warnings));
			design.setPageHeader(band(object(bands, "pageHeader"), "design.bands.pageHeader", warnings));
			design.setColumnHeader(band(object(bands, "columnHeader"), "design.bands.columnHeader", warnings));
			// The detail band goes into the detail section, as group bands do; the other bands are
			// single slots set directly, and null leaves that band unset.
			addBand((JRDesignSection) design.getDetailSection(), band(object(bands, "detail"), "design.bands.detail", warnings));
			design.setColumnFooter(band(object(bands, "columnFooter"), "design.bands.columnFooter", warnings));
			design.setPageFooter(band(object(bands, "pageFooter"), "design.bands.pageFooter", warnings));
			design.setSummary(band(object(bands, "summary"), "design.bands.summary", warnings));
		}
		// The writer is given UTF-8 for the XML header, and the string is encoded the same way, so
		// JRXmlLoader in writeDocument reads the bytes back consistently.
		def.setDesign(JRXmlWriter.writeReport(design, "UTF-8").getBytes(StandardCharsets.UTF_8));
	}

	/** Writes {@code def} as a v1 document; what format v1 cannot hold goes to {@code warnings}. */
	public static JsonObject writeDocument(ReportDefinition def, d warnings) throws Exception {
		// Keys go in a fixed order; the optional description and designGuid are left out when
		// null.
		JsonObject report = new JsonObject().add("code", def.getCode());
		if (def.getDescription() != null) report.add("description", def.getDescription());
		report.add("reportType", def.getReportType()).add("wpName", def.getWPName());
		if (def.getDesignGuid() != null) report.add("designGuid", def.getDesignGuid());
		report.add("status", def.getStatus());
		JsonObject designJson = new JsonObject();
		// With no stored design, 'design' is written as an empty object; reading such a document
		// builds a default page with no bands.
		if (def.getDesign() != null) {
			JasperDesign design;
			try {
				design = JRXmlLoader.load(new ByteArrayInputStream(def.getDesign()));
			} catch (JRException e) {
				throw new MigrationMcpSupport.ToolFailure("The stored design of report " + def.getCode() + " cannot be read: " + e.getMessage());
			}
			// Page values are always exported; any orientation other than LANDSCAPE is written as
			// portrait.
			designJson.add("page", new JsonObject().add("width", design.getPageWidth()).add("height", design.getPageHeight())
					.add("orientation", design.getOrientationValue() == OrientationEnum.LANDSCAPE ? "landscape" : "portrait")
					.add("margins", new JsonObject().add("top", design.getTopMargin()).add("bottom", design.getBottomMargin())
							.add("left", design.getLeftMargin()).add("right", design.getRightMargin())));
			if (def.getQuery() != null) designJson.add("dataSource", new JsonObject().add("queryCode", def.getQuery()));
			JsonArray parameters = new JsonArray();
			for (JRParameter p : design.getParametersList()) {
				// Built-in parameters are skipped because JasperDesign declares them itself.
				// Writing them would make addParameter fail with a duplicate name when the
				// document is read back.
				if (p.isSystemDefined()) continue;
				JsonObject parameter = new JsonObject().add("name", p.getName()).add("type", typeName(p.getValueClass()))
						.add("prompt", p.isForPrompting());
				if (p.getDescription() != null) parameter.add("description", p.getDescription());
				if (p.getDefaultValueExpression() != null) parameter.add("default", p.getDefaultValueExpression().getText());
				parameters.add(parameter);
			}
			designJson.add("parameters", parameters);
			JsonArray variables = new JsonArray();
			for (JRVariable v : design.getVariablesList()) {
				// Built-in variables are skipped for the same reason as built-in parameters.
				if (v.isSystemDefined()) continue;
				JsonObject variable = new JsonObject().add("name", v.getName()).add("type", typeName(v.getValueClass()))
						.add("calculation", v.getCalculationValue().getName())
						.add("resetType", v.getResetTypeValue().getName());
				if (v.getExpression() != null) variable.add("expression", v.getExpression().getText());
				if (v.getResetGroup() != null) variable.add("resetGroup", v.getResetGroup().getName());
				variables.add(variable);
			}
			designJson.add("variables", variables);
			JsonArray groups = new JsonArray();
			// A group path such as design.groups.ByCustomer.header matches the path read uses, so
			// warnings in both directions name the same place.
			for (JRGroup group : design.getGroupsList()) {
				String path = "design.groups." + group.getName();
				JsonObject groupJson = new JsonObject().add("name", group.getName())
						.add("expression", group.getExpression().getText());
				addIfBand(groupJson, "header", group.getGroupHeaderSection().getBands(), path + ".header", warnings);
				addIfBand(groupJson, "footer", group.getGroupFooterSection().getBands(), path + ".footer", warnings);
				groups.add(groupJson);
			}
			designJson.add("groups", groups);
			JsonObject bands = new JsonObject();
			// Index 3 stays null because the detail band lives in the detail section; the array
			// lines up with BANDS, so index i holds band BANDS.get(i).
			JRBand[] pageBands = {design.getTitle(), design.getPageHeader(), design.getColumnHeader(), null,
					design.getColumnFooter(), design.getPageFooter(), design.getSummary()};
			for (int i = 0; i < BANDS.size(); i++) {
				// For detail the whole section is passed, so addIfBand can warn when it holds more
				// than one band. Each other page band is wrapped in a one-slot array, which
				// addIfBand skips when that slot is null.
				JRBand[] section = i == 3 ? design.getDetailSection().getBands() : new JRBand[] {pageBands[i]};
				addIfBand(bands, BANDS.get(i), section, "design.bands." + BANDS.get(i), warnings);
			}
			designJson.add("bands", bands);
		}
		// formatVersion is written as 1 and comes first.
		return new JsonObject().add("formatVersion", 1).add("report", report).add("design", designJson);
	}

	/**
	 * A missing page or margins object is replaced by an empty one, so both cases go through the
	 * same default path.
	 */
	private static void readPage(JsonObject page, JasperDesign design) throws MigrationMcpSupport.ToolFailure {
		if (page == null) page = new JsonObject();
		boolean landscape = "landscape".equals(string(page, "orientation"));
		design.setOrientation(landscape ? OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT);
		// Defaults depend on orientation: portrait without sizes gives 595 by 842, and landscape
		// swaps them to 842 by 595. An explicit width or height is used as given, even if it
		// contradicts the orientation.
		design.setPageWidth(page.getInt("width", landscape ? 842 : 595));
		design.setPageHeight(page.getInt("height", landscape ? 595 : 842));
		JsonObject margins = object(page, "margins");
		if (margins == null) margins = new JsonObject();
		design.setTopMargin(margins.getInt("top", 20));
		design.setBottomMargin(margins.getInt("bottom", 20));
		design.setLeftMargin(margins.getInt("left", 20));
		design.setRightMargin(margins.getInt("right", 20));
		// Column width is always derived, never read: a page 595 wide with both side margins at 20
		// gives 555.
		design.setColumnWidth(design.getPageWidth() - design.getLeftMargin() - design.getRightMargin());
	}

	/**
	 * Builds one band from its JSON, or returns null when the JSON is absent; elements of an
	 * unknown type are warned about and left out.
	 */
	private static JRDesignBand band(JsonObject bandJson, String path, d warnings) throws MigrationMcpSupport.ToolFailure {
		if (bandJson == null) return null;
		unknownKeys(bandJson, Set.of("height", "elements"), path, warnings);
		JRDesignBand band = new JRDesignBand();
		// Band height defaults to 20 and is set before the elements are read, because an element
		// without a height takes the band's height.
		band.setHeight(bandJson.getInt("height", 20));
		List<JsonObject> elements = list(bandJson, "elements", path + ".elements");
		// An index loop keeps the array position in each element path; a skipped element still
		// uses up its index, so paths point into the original array.
		for (int i = 0; i < elements.size(); i++) {
			JsonObject elementJson = elements.get(i);
			String elementPath = path + ".elements[" + i + "]";
			String type = string(elementJson, "type");
			JRDesignElement element;
			if ("text".equals(type)) {
				JRDesignStaticText text = new JRDesignStaticText();
				text.setText(string(elementJson, "text"));
				element = text;
			} else if ("field".equals(type)) {
				JRDesignTextField field = new JRDesignTextField();
				field.setExpression(expression(required(elementJson, "expression", elementPath)));
				field.setPattern(string(elementJson, "pattern"));
				JsonObject link = object(elementJson, "link");
				if (link != null) {
					field.setHyperlinkType(HyperlinkTypeEnum.REFERENCE);
					field.setHyperlinkReferenceExpression(expression(required(link, "reference", elementPath + ".link")));
					field.setHyperlinkTooltipExpression(expression(string(link, "tooltip")));
				}
				element = field;
			} else if ("line".equals(type)) {
				element = new JRDesignLine();
			} else if ("rectangle".equals(type)) {
				element = new JRDesignRectangle();
			} else {
				// An element with no type at all is reported as type 'null' and is skipped as
				// well.
				warn(warnings, elementPath, "element type '" + type + "' is not part of format v1; skipped.");
				continue;
			}
			// Unknown keys are checked only for accepted elements; a skipped element gets only the
			// single type warning.
			unknownKeys(elementJson, ELEMENT_KEYS, elementPath, warnings);
			element.setX(elementJson.getInt("x", 0));
			element.setY(elementJson.getInt("y", 0));
			element.setWidth(elementJson.getInt("width", 100));
			// Missing position and size default to x 0, y 0, width 100 and the band's height, e.g.
			// 20 in a band of default height.
			element.setHeight(elementJson.getInt("height", band.getHeight()));
			if (element instanceof JRDesignTextElement) {
				JRDesignTextElement text = (JRDesignTextElement) element;
				// bold, fontSize and align are set only when present, so an element without them
				// keeps what it inherits; the defaults passed to getBoolean and getFloat are never
				// used.
				if (elementJson.get("bold") != null) text.setBold(elementJson.getBoolean("bold", false));
				if (elementJson.get("fontSize") != null) text.setFontSize(elementJson.getFloat("fontSize", 10));
				// Because the name is non-null here, enumOf never returns its null default; an
				// unknown alignment fails and lists the valid names.
				if (string(elementJson, "align") != null)
					text.setHorizontalTextAlign(enumOf(HorizontalTextAlignEnum.class, string(elementJson, "align"), null, elementPath));
			}
			band.addElement(element);
		}
		return band;
	}

	/**
	 * A null band, which comes from an absent JSON object, leaves the section as it is.
	 */
	private static void addBand(JRDesignSection section, JRDesignBand band) {
		if (band != null) section.addBand(band);
	}

	/** Adds the one band of a section as {@code key}; what format v1 cannot hold goes to the warnings. */
	private static void addIfBand(JsonObject out, String key, JRBand[] bands, String path, d warnings) {
		// No key is written when the section is missing, holds no bands or has a null first band,
		// so an absent band stays absent after a round trip.
		if (bands == null || bands.length == 0 || bands[0] == null) return;
		// Extra bands are reported but not exported; for example, a detail section of three bands
		// keeps only its first.
		if (bands.length > 1) {
			warn(warnings, path, "only the first of " + bands.length + " bands is part of format v1.");
		}
		JsonArray elements = new JsonArray();
		// The counter advances for every element, skipped ones included, so a warning path gives
		// the element's position in the band.
		int i = 0;
		for (JRElement element : bands[0].getElements()) {
			String elementPath = path + ".elements[" + (i++) + "]";
			JsonObject elementJson = new JsonObject();
			if (element instanceof JRDesignStaticText) {
				elementJson.add("type", "text").add("text", ((JRDesignStaticText) element).getText());
			} else if (element instanceof JRDesignTextField) {
				JRDesignTextField field = (JRDesignTextField) element;
				elementJson.add("type", "field").add("expression", field.getExpression().getText());
				if (field.getPattern() != null) elementJson.add("pattern", field.getPattern());
				if (field.getHyperlinkReferenceExpression() != null) {
					JsonObject link = new JsonObject().add("reference", field.getHyperlinkReferenceExpression().getText());
					if (field.getHyperlinkTooltipExpression() != null)
						link.add("tooltip", field.getHyperlinkTooltipExpression().getText());
					elementJson.add("link", link);
				}
			} else if (element instanceof JRDesignLine) {
				elementJson.add("type", "line");
			} else if (element instanceof JRDesignRectangle) {
				elementJson.add("type", "rectangle");
			} else {
				// The warning names the element kind by its class name without the JRDesign
				// prefix, so JRDesignImage becomes Image.
				warn(warnings, elementPath, element.getClass().getSimpleName().replaceFirst("^JRDesign", "")
						+ " is not part of format v1; it is left out and lost on republishing.");
				continue;
			}
			elementJson.add("x", element.getX()).add("y", element.getY()).add("width", element.getWidth())
					.add("height", element.getHeight());
			if (element instanceof JRDesignTextElement) {
				JRDesignTextElement text = (JRDesignTextElement) element;
				// Only values set on the element itself are written, not values from a style; this
				// matches the read side, which sets them only when present.
				if (text.isOwnBold() != null) elementJson.add("bold", text.isOwnBold());
				if (text.getOwnFontsize() != null) elementJson.add("fontSize", text.getOwnFontsize());
				if (text.getOwnHorizontalTextAlign() != null)
					elementJson.add("align", text.getOwnHorizontalTextAlign().getName());
			}
			elements.add(elementJson);
		}
		// Height comes from the first band; a band whose elements were all skipped still gets an
		// empty elements array.
		out.add(key, new JsonObject().add("height", bands[0].getHeight()).add("elements", elements));
	}

	private static void unknownKeys(JsonObject object, Set<String> known, String path, d warnings) {
		for (JsonObject.Member member : object) {
			if (known.contains(member.getName())) continue;
			// A top-level key 'x' is reported as 'x', and one under 'report' as 'report.x'.
			warn(warnings, path.isEmpty() ? member.getName() : path + "." + member.getName(), "not part of format v1; skipped.");
		}
	}

	private static void warn(d warnings, String path, String message) {
		warnings.a(path);
		warnings.warn(message);
		warnings.a();
	}

	private static JsonObject object(JsonObject parent, String key) throws MigrationMcpSupport.ToolFailure {
		JsonValue value = parent.get(key);
		// An absent key and a JSON null both mean missing; any other value that is not an object
		// fails, with the key in the message.
		if (value == null || value.isNull()) return null;
		if (!value.isObject()) throw new MigrationMcpSupport.ToolFailure("'" + key + "' must be an object.");
		return value.asObject();
	}

	/**
	 * Returns the objects of an array, or an empty list for a missing or null key; it fails when
	 * the value is not an array or when any item is not an object.
	 */
	private static List<JsonObject> list(JsonObject parent, String key, String path) throws MigrationMcpSupport.ToolFailure {
		JsonValue value = parent.get(key);
		if (value == null || value.isNull()) return List.of();
		if (!value.isArray()) throw new MigrationMcpSupport.ToolFailure(path + " must be an array.");
		List<JsonObject> objects = new java.util.ArrayList<>();
		for (JsonValue item : value.asArray()) {
			if (!item.isObject()) throw new MigrationMcpSupport.ToolFailure(path + " must hold objects.");
			objects.add(item.asObject());
		}
		return objects;
	}

	/**
	 * Numbers and booleans are not turned into text; they fail.
	 */
	private static String string(JsonObject object, String key) throws MigrationMcpSupport.ToolFailure {
		JsonValue value = object.get(key);
		if (value == null || value.isNull()) return null;
		if (!value.isString()) throw new MigrationMcpSupport.ToolFailure("'" + key + "' must be a string.");
		return value.asString();
	}

	private static String required(JsonObject object, String key, String path) throws MigrationMcpSupport.ToolFailure {
		String value = string(object, key);
		// An empty string counts as missing, so a name or expression of "" fails.
		if (value == null || value.isEmpty()) throw new MigrationMcpSupport.ToolFailure(path + ": '" + key + "' is required.");
		return value;
	}

	private static Class<?> type(JsonObject object, String path) throws MigrationMcpSupport.ToolFailure {
		String name = string(object, "type");
		// A missing type means String. A name outside TYPES is tried as a fully qualified class
		// name, such as java.sql.Timestamp, and that class is returned when it loads.
		Class<?> type = TYPES.get(name != null ? name : "String");
		if (type == null) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				// reported below
			}
		}
		// Reached only when the name is neither a short name nor a class that loads.
		if (type == null)
			throw new MigrationMcpSupport.ToolFailure(path + ": type '" + name + "' is not one of " + TYPES.keySet() + ".");
		return type;
	}

	/**
	 * Reverse lookup of TYPES by identity: a mapped class gets its short name, e.g. Integer.
	 */
	private static String typeName(Class<?> type) {
		for (Map.Entry<String, Class<?>> entry : TYPES.entrySet())
			if (entry.getValue() == type) return entry.getKey();
		// Any other class keeps its fully qualified name, which type() loads again with
		// Class.forName on read.
		return type.getName();
	}

	/**
	 * Null text gives no expression, so optional expressions stay unset instead of becoming empty.
	 */
	private static JRExpression expression(String text) {
		return text == null ? null : new JRDesignExpression(text);
	}

	/** The constant of a JasperReports enum by its name (e.g. "Sum", "Group", "Right"), case-insensitive. */
	private static <E extends Enum<E> & net.sf.jasperreports.engine.type.NamedEnum> E enumOf(Class<E> type, String name,
			E missing, String path) throws MigrationMcpSupport.ToolFailure {
		// missing is returned only for an absent name; a present name must match a constant.
		if (name == null) return missing;
		List<String> names = new java.util.ArrayList<>();
		for (E constant : type.getEnumConstants()) {
			// Matching ignores case, so "sum" and "SUM" both give the constant named Sum.
			if (constant.getName().equalsIgnoreCase(name)) return constant;
			names.add(constant.getName());
		}
		// The names are gathered during the scan, so the failure lists every valid name in
		// declaration order.
		throw new MigrationMcpSupport.ToolFailure(path + ": '" + name + "' is not one of " + names + ".");
	}
}
