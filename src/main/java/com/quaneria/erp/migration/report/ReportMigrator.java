/*
 * Turns a report definition's stored JRXML design into compiled JasperReports data and writes the
 * results back onto the definition. compile first resolves the screen by class name, then adds
 * design fields from the columns of a saved data query when one is named, and otherwise from each
 * $F{path} usage, typed by introspecting the screen's item class along the path. It then compiles
 * the design, serializes the report, collects the non-system parameters into a pre-run entity and
 * stores runtime data, pre-run data and the screen's class hash. Failures surface as ToolFailure
 * messages.
 */
package com.quaneria.erp.migration.report;

import com.quaneria.base.filter.IFilterCondition;
import com.quaneria.base.util.aa;
import com.quaneria.bui.filter.a;
import com.quaneria.bui.model.BasicDataColumnMeta;
import com.quaneria.bui.wp.ServerWPDefinition;
import com.quaneria.designer.report.model.ReportParameterCollection;
import com.quaneria.designer.report.model.ReportParameterModel;
import com.quaneria.entity.ReportPreRunEntity;
import com.quaneria.erp.base.dataeditor.r;
import com.quaneria.erp.base.hql.HqlSchemaData;
import com.quaneria.erp.base.objects.DataProjectionQuery;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.system.objects.ReportDefinition;
import com.quaneria.workbench.common.ai;
import com.quaneria.workbench.wp.WPRegistry;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.TreeSet;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRExpressionChunk;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.util.JRSaver;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.commons.lang3.ClassUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Compiles report definitions: the stored design becomes JasperReports runtime data, with the
 * parameters asked before a run and the hash of the screen class it was compiled against.
 */
public final class ReportMigrator {

	/**
	 * Only static methods; no instances.
	 */
	private ReportMigrator() {}

	/** Compiles {@code def} in place; throws on a design that does not compile. */
	public static void compile(IProgressMonitor pm, ReportDefinition def) throws Exception {
		if (def.getDesign() == null)
			throw new MigrationMcpSupport.ToolFailure("Report " + def.getCode() + " has no design.");
		// Looked up before anything else because the screen is needed at the end for the class
		// hash, so even a query-based report fails without a matching screen.
		ServerWPDefinition<?> wp = screen(def.getWPName());
		JasperDesign design = JRXmlLoader.load(new ByteArrayInputStream(def.getDesign()));
		if (def.getQuery() != null) {
			// The fields are the saved query's columns, reloaded from the query.
			for (BasicDataColumnMeta column : queryColumns(pm, def.getQuery())) {
				// Fields the design already declares keep their declared class; query columns only
				// fill in missing ones.
				if (design.getFieldsMap().containsKey(column.Alias)) continue;
				JRDesignField field = new JRDesignField();
				field.setName(column.Alias);
				field.setValueClass(columnType(column.TypeClass));
				design.addField(field);
			}
		}
		// Other fields come from the $F{property.path} usages in the design's expressions, typed from the screen's item class.
		TreeSet<String> paths = new TreeSet<>();
		// Walks every expression in the design; a null chunk array counts as empty, and the
		// TreeSet removes repeats and adds fields in sorted path order.
		for (JRExpression expression : JRExpressionCollector.collector(DefaultJasperReportsContext.getInstance(), design).getExpressions())
			for (JRExpressionChunk chunk : expression.getChunks() != null ? expression.getChunks() : new JRExpressionChunk[0])
				if (chunk.getType() == JRExpressionChunk.TYPE_FIELD) paths.add(chunk.getText());
		for (String path : paths) {
			if (design.getFieldsMap().containsKey(path)) continue;
			// With a data query, every referenced field must be a query column or already
			// declared; only query-less reports get fields typed from the item class.
			if (def.getQuery() != null)
				throw new MigrationMcpSupport.ToolFailure("Field $F{" + path + "} is not a column of the data query '" + def.getQuery() + "'.");
			JRDesignField field = new JRDesignField();
			field.setName(path);
			Class<?> type = propertyType(wp.getItemClass(), path);
			// The generated source names a field's class by its binary name, which a nested class cannot go by.
			while (type.getEnclosingClass() != null) type = type.getSuperclass() != null ? type.getSuperclass() : Object.class;
			field.setValueClass(type);
			design.addField(field);
		}
		JasperReport report;
		try {
			// Only JRException becomes a ToolFailure here; other exceptions propagate unchanged.
			report = JasperCompileManager.compileReport(design);
		} catch (JRException e) {
			throw new MigrationMcpSupport.ToolFailure("Report " + def.getCode() + " does not compile: " + e.getMessage());
		}
		ByteArrayOutputStream runtime = new ByteArrayOutputStream();
		JRSaver.saveObject(report, runtime);
		ReportParameterCollection parameters = new ReportParameterCollection();
		for (JRParameter parameter : report.getParameters()) {
			// Built-in parameters defined by JasperReports itself are left out of the pre-run
			// list.
			if (parameter.isSystemDefined()) continue;
			// The last flag is true only for a prompted parameter without a default value
			// expression; a prompted one with a default gives false, and a non-prompted one gives
			// false for both flags.
			parameters.add(new ReportParameterModel(parameter.getName(), parameter.getValueClass(), null,
					parameter.isForPrompting(), parameter.isForPrompting() && parameter.getDefaultValueExpression() == null));
		}
		ReportPreRunEntity preRun = new ReportPreRunEntity();
		preRun.setParameters(parameters);
		// The definition is written only after compiling and serializing succeeded, so any earlier
		// failure leaves it unchanged.
		def.setRuntimeData(runtime.toByteArray());
		def.setPreRunData(aa.getSerialized(preRun));
		def.setClassHash(wp.D());
	}

	private static BasicDataColumnMeta[] queryColumns(IProgressMonitor pm, String code) throws Exception {
		// Only the first card returned for that code is used.
		DataProjectionQuery[] cards = (DataProjectionQuery[]) ai.a(pm, DataProjectionQuery.class, -1, 0,
				new IFilterCondition[] {a.a("code", code)}, null, null, 1);
		if (cards == null || cards.length == 0)
			throw new MigrationMcpSupport.ToolFailure("There is no saved data query '" + code + "'.");
		if (!cards[0].isForReport())
			throw new MigrationMcpSupport.ToolFailure("The data query '" + code + "' is not saved for reports (forReport=true).");
		// The schema is loaded by the card's own query code, not by the code that was searched
		// for.
		HqlSchemaData schema = r.a(pm, cards[0].getQueryCode());
		if (schema == null || schema.Colums == null || schema.Colums.length == 0)
			throw new MigrationMcpSupport.ToolFailure("The data query '" + code + "' has no result columns.");
		return schema.Colums;
	}

	/**
	 * A null or unloadable class name gives Object, so the field still compiles but untyped.
	 */
	private static Class<?> columnType(String className) {
		try {
			return className != null ? Class.forName(className) : Object.class;
		} catch (ClassNotFoundException e) {
			return Object.class;
		}
	}

	private static ServerWPDefinition<?> screen(String wpName) throws MigrationMcpSupport.ToolFailure {
		// Matches the screen's fully qualified class name; screens without an item class are
		// skipped and the first match is returned.
		for (ServerWPDefinition<?> wp : WPRegistry.f())
			if (wp.getClass().getName().equals(wpName) && wp.getItemClass() != null) return wp;
		throw new MigrationMcpSupport.ToolFailure("There is no screen '" + wpName + "' with an entity in this client; "
				+ "take a wpName from report_context.");
	}

	/** The type of a property path; a collection on the way stands for its elements (the rows join it). */
	private static Class<?> propertyType(Class<?> itemClass, String path) throws Exception {
		Class<?> owner = itemClass;
		String[] names = path.split("\\.");
		Class<?> type = null;
		// Resolves one segment per step against the previous segment's type. Example:
		// "lines.item.code" looks up lines, then item on the list's element type, then code; a
		// primitive such as int becomes Integer.
		for (int i = 0; i < names.length; i++) {
			PropertyDescriptor found = null;
			for (PropertyDescriptor property : Introspector.getBeanInfo(owner).getPropertyDescriptors())
				if (property.getName().equals(names[i]) && property.getReadMethod() != null) found = property;
			if (found == null)
				throw new MigrationMcpSupport.ToolFailure("Field $F{" + path + "}: '" + names[i] + "' is not a property of "
						+ owner.getSimpleName() + ".");
			type = ClassUtils.primitiveToWrapper(found.getPropertyType());
			// Only a collection before the last segment is replaced by its element type; a raw
			// collection gives Object, where the next lookup then fails with a ToolFailure.
			if (i < names.length - 1 && Collection.class.isAssignableFrom(type)) {
				Type generic = found.getReadMethod().getGenericReturnType();
				type = generic instanceof ParameterizedType
						? (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0] : Object.class;
			}
			owner = type;
		}
		return type;
	}
}
