/*
 * Runs a saved report or an unpublished design through the client's report runner and returns the
 * printed result as JSON, without saving anything. call accepts either a previewId alone, which
 * only reads back the state of an earlier viewer window, or exactly one of 'report' and
 * 'reportJson'. A design is compiled by ReportPublisher.compile before anything runs. preview then
 * resolves the definition and screen, builds parameters and filters into ReportRunParameters, and
 * runs the report. From the printed result it assembles the descriptor, page count, exported
 * content and built files. When 'show' is on it also opens a viewer window whose previewId a later
 * call can query.
 */
package com.quaneria.erp.migration.mcp.report;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.base.common.streams.m;
import com.quaneria.base.filter.IFilterCondition;
import com.quaneria.base.util.aa;
import com.quaneria.designer.report.json.d;
import com.quaneria.designer.report.json.e;
import com.quaneria.designer.report.model.ReportParameterCollection;
import com.quaneria.designer.report.model.ReportParameterModel;
import com.quaneria.entity.ReportPreRunEntity;
import com.quaneria.entity.ReportRunParameters;
import com.quaneria.erp.base.extender.f;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.tools.SwtUi;
import com.quaneria.relax.system.objects.ReportDefinition;
import com.quaneria.reporting.posting.ReportExportFileData;
import com.quaneria.workbench.report.l;
import com.quaneria.workbench.report.w;
import com.quaneria.workbench.report.z;
import com.quaneria.workbench.wp.WPDefinition;
import com.quaneria.workbench.wp.WPRegistry;

import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * {@code report_preview} - run a saved report or an unpublished design on the client without
 * saving anything, and return the printed result plus the files the report's scripts built:
 * the first rows of each sheet of a built Excel workbook, and the start of built CSV / XML files.
 * An unpublished design is compiled exactly as {@code report_publish} would.
 */
@Keep
@KeepClassMembers
public class ReportPreviewTool implements McpTool {

    /**
     * Applied when 'recordLimit' is absent; a given 0 or negative value sets no limit, because
     * preview calls setLimitRecords only for values above zero.
     */
    private static final int DEFAULT_RECORD_LIMIT = 100;
    /**
     * Used when 'maxChars' is absent; addOutput still clamps any value to between 1000 and
     * MAX_CHARS_LIMIT.
     */
    private static final int DEFAULT_MAX_CHARS = 60000;
    /**
     * Upper clamp in addOutput: maxChars 500000 is cut to 300000, while maxChars 500 is raised to
     * 1000.
     */
    private static final int MAX_CHARS_LIMIT = 300000;
    /** start of a built text file kept in the reply. */
    private static final int FILE_TEXT_CHARS = 3000;
    /** rows of each worksheet kept in the reply. */
    private static final int SHEET_ROWS = 20;

    /** filter operators accepted on 'filters'. */
    private static final String[] FILTER_OPERATORS = {"=", "!=", "<", "<=", ">", ">=", "like", "not like", "starts", "ends", "in", "not in", "is null", "is not null", "empty", "not empty"};

    @Override
    public String getName() {
        return "report_preview";
    }

    @Override
    public String getDescription() {
        // The text states the defaults and rules that call, preview and filters enforce, such as
        // show defaulting to true only for reportJson and the AND combination of filters, so it
        // has to change whenever they do.
        return "Run a report on the client and return its output, saving nothing. Give either "
            + "'report' (code, designGuid or reference of a saved report) or 'reportJson' (an "
            + "unpublished design JSON document, compiled exactly as report_publish would). "
            + "Returns the printed result as structured JSON (or 'md'/'text'), plus the files "
            + "the report's scripts built: the first rows of each sheet of a built Excel "
            + "workbook and the start of built CSV/XML files. 'parameters' sets report parameter "
            + "values by name (ISO dates 'yyyy-MM-dd'). 'recordLimit' (default " + DEFAULT_RECORD_LIMIT + ", 0 = all) "
            + "keeps runs quick. 'filters' narrows the records the report reads, as a browser "
            + "filter does: [{property, op, value}] on the report screen's entity (e.g. "
            + "{\"property\": \"code\", \"value\": \"120.01.0460\"}), all of them must match. "
            + "'show' also opens the result in the report viewer for the user (default: on for "
            + "reportJson, off for a saved report); for an unpublished document the viewer has a "
            + "Publish button, which is how the user approves it. Ask the user to look at the "
            + "window, then call this tool with the returned 'previewId' alone to learn whether "
            + "they published it (status open, published with its reference, or closed).";
    }

    @Override
    public JsonObject getInputSchema() {
        // Every property is optional in the schema itself; the either/or rule between 'report' and
        // 'reportJson' is checked in call, not here.
        JsonObject properties = new JsonObject();
        properties.add("report", MigrationMcpSupport.schemaProp("string",
            "A saved report: code, designGuid or numeric reference."));
        properties.add("wpName", MigrationMcpSupport.schemaProp("string",
            "Screen (WP) of the report, when its code is not unique."));
        properties.add("reportJson", MigrationMcpSupport.schemaProp("string",
            "An unpublished report design JSON document (see report_context); it is compiled, "
            + "run and not saved."));
        properties.add("parameters", MigrationMcpSupport.schemaProp("object",
            "Report parameter values by parameter name."));
        properties.add("recordLimit", MigrationMcpSupport.schemaProp("integer",
            "Maximum records to read (default " + DEFAULT_RECORD_LIMIT + ", 0 = all)."));
        // Item schema for one 'filters' entry. Only 'property' is required, because filters()
        // defaults a missing 'op' to '='.
        JsonObject filter = new JsonObject();
        filter.add("property", MigrationMcpSupport.schemaProp("string",
            "Property path on the report screen's entity, e.g. code, party.code, voucherTime, "
            + "status."));
        filter.add("op", MigrationMcpSupport.schemaProp("string",
            "Operator (default '='): " + String.join(", ", FILTER_OPERATORS) + "."));
        // 'value' has no declared type because filterValue accepts strings, booleans, numbers and
        // arrays alike.
        filter.add("value", new JsonObject().add("description", "Value: string, number or "
            + "boolean (ISO dates 'yyyy-MM-dd'); an array for in / not in; omitted for the null "
            + "/ empty operators."));
        JsonObject filterSchema = MigrationMcpSupport.objectSchema(filter);
        filterSchema.add("required", new JsonArray().add("property"));
        properties.add("filters", MigrationMcpSupport.schemaProp("array",
            "Column filters on the records the report reads, combined with AND (like a browser "
            + "filter).").add("items", filterSchema));
        properties.add("output", MigrationMcpSupport.schemaProp("string",
            "How the printed result comes back: json (default, rows and groups), md, text or none."));
        properties.add("maxChars", MigrationMcpSupport.schemaProp("integer",
            "Cut the returned output at this length (default " + DEFAULT_MAX_CHARS + ")."));
        properties.add("show", MigrationMcpSupport.schemaProp("boolean",
            "Open the result in the report viewer for the user (default: true for reportJson, "
            + "false for a saved report)."));
        properties.add("previewId", MigrationMcpSupport.schemaProp("string",
            "Alone: report what became of an earlier preview window (open, published, closed)."));
        return MigrationMcpSupport.objectSchema(properties);
    }

    @Override
    public McpToolResult call(JsonObject arguments) throws Exception {
        String designJson = MigrationMcpSupport.rawString(arguments, "reportJson");
        String code = MigrationMcpSupport.optString(arguments, "report");
        String previewId = MigrationMcpSupport.optString(arguments, "previewId");
        // The state query is taken only when neither report source is given; a previewId sent
        // together with 'report' or 'reportJson' is ignored and a new run starts.
        if (previewId != null && designJson == null && code == null)
            return previewState(previewId);
        // Comparing the two null tests rejects both the case where both sources are given and the
        // case where neither is.
        if ((designJson == null) == (code == null))
            return McpToolResult.error("Give either 'report' (a saved report) or 'reportJson' "
                + "(an unpublished document).");
        String output = outputOf(arguments);
        // An unrecognised output format is rejected before any compiling or running takes place.
        if (output == null)
            return McpToolResult.error("'output' must be json, md, text or none.");
        ReportPublisher.Document compiled = null;
        try {
            // A design that fails to compile returns its error here, before the run and without
            // any warnings text attached.
            if (designJson != null)
                compiled = ReportPublisher.compile(designJson);
        } catch (MigrationMcpSupport.ToolFailure failure) {
            return McpToolResult.error(failure.getMessage());
        }
        // Effectively final copy, needed so the lambda below can capture the compiled document.
        ReportPublisher.Document compiledFinal = compiled;
        try {
            // The whole preview, from resolving the report to serialising its JSON, runs inside
            // ReportPublisher.run, and its string becomes the text result.
            return McpToolResult.text(ReportPublisher.run(() -> preview(arguments, code, compiledFinal, output).toString()));
        } catch (MigrationMcpSupport.ToolFailure e) {
            // ToolFailure messages are returned unchanged, with the compile warnings appended for
            // a design. Any other exception is prefixed with "could not be run".
            return McpToolResult.error(e.getMessage() + ReportPublisher.warningsText(compiledFinal != null ? compiledFinal.warnings : null));
        } catch (Exception e) {
            return McpToolResult.error("The report could not be run: "
                + MigrationMcpSupport.messageOf(e) + ReportPublisher.warningsText(compiledFinal != null ? compiledFinal.warnings : null));
        }
    }

    /**
     * A missing 'output' gives "json". Any other value is matched without regard to case, so "MD"
     * gives "md", while "html" gives null, which call reports as an error.
     */
    private static String outputOf(JsonObject arguments) {
        String output = MigrationMcpSupport.optString(arguments, "output");
        if (output == null)
            return "json";
        String value = output.toLowerCase();
        return (value.equals("json") || value.equals("md") || value.equals("text")
            || value.equals("none")) ? value : null;
    }

    /** reports the state of an earlier preview window - the second call of the preview round trip. */
    private static McpToolResult previewState(String previewId) {
        // State is kept by PreviewWindows; an id it does not know yields null and an error reply.
        PreviewWindows.PreviewState state = PreviewWindows.state(previewId);
        if (state == null)
            return McpToolResult.error("No preview with id " + previewId + " in this client session.");
        JsonObject reply = new JsonObject();
        reply.add("previewId", previewId);
        reply.add("code", state.code);
        reply.add("status", state.status);
        reply.add("publishable", state.publishable);
        // 'reference' and 'publishError' appear only when set, so a window that is still open or
        // was closed unpublished carries neither.
        MigrationMcpSupport.addIfSet(reply, "reference", state.reference);
        MigrationMcpSupport.addIfSet(reply, "publishError", state.publishError);
        return McpToolResult.text(reply.toString());
    }

    private static JsonObject preview(JsonObject arguments, String code, ReportPublisher.Document compiled,
            String output) throws Exception {
        // A single monitor is passed to prepare, locate, load and the run. A NullProgressMonitor
        // is only cancelled if setCanceled is called on it, which this code never does.
        NullProgressMonitor monitor = new NullProgressMonitor();
        ReportDefinition report;
        WPDefinition<?> wp;
        boolean wouldReplace = false;
        // Design path: prepare yields the definition and the screen, plus whether publishing would
        // update an existing report, which is echoed later as wouldUpdateExisting.
        if (compiled != null) {
            ReportPublisher.Preview result = ReportPublisher.prepare(monitor, compiled);
            report = result.definition;
            wp = result.wp;
            wouldReplace = result.updatesExisting;
        } else {
            // Saved-report path: locate by code, designGuid or reference, optionally narrowed by
            // wpName, then load the located definition.
            ReportDefinition found = ReportResolver.locate(monitor, code,
                MigrationMcpSupport.optString(arguments, "wpName"));
            report = ReportResolver.load(monitor, found);
            wp = WPRegistry.a(report.getWPName(), report.getClassHash());
            // A null result from the registry lookup by the report's screen name and class hash
            // ends the run with a "screen not available" failure.
            if (wp == null)
                throw new MigrationMcpSupport.ToolFailure("The screen '" + report.getWPName()
                    + "' of report " + report.getCode() + " is not available in this client.");
            // Missing or empty runtime data means there is nothing to run, so the caller is told
            // to publish again.
            if (report.getRuntimeData() == null || report.getRuntimeData().length == 0)
                throw new MigrationMcpSupport.ToolFailure("Report " + report.getCode()
                    + " has not been compiled; publish it again.");
        }
        JsonArray notes = new JsonArray();
        d warnings = new d();
        // Parameter notes collect in 'notes'; conversion messages collect in 'warnings' and are
        // added to the notes after the run.
        ReportParameterCollection parameters = parameters(report,
            arguments.get("parameters"), warnings, notes);
        int recordLimit = MigrationMcpSupport.optInt(arguments, "recordLimit",
            DEFAULT_RECORD_LIMIT);
        JsonArray appliedFilters = new JsonArray();
        // appliedFilters is filled with an echo of every condition that takes effect, including an
        // added scope condition, and is returned to the caller.
        IFilterCondition[] filters = filters(wp, arguments.get("filters"), appliedFilters);
        z source = new z(report.getCode(), wp, referenceOf(report), report.getDesignGuid());
        ReportRunParameters runParameters = new ReportRunParameters();
        // A handler is created only for a compiled design. It is set on the run parameters and
        // also handed to the runner after the report.
        f handler = compiled != null ? new f(report) : null;
        if (handler != null)
            runParameters.d = handler;
        runParameters.setParameters(parameters);
        // With recordLimit 0 the run reads all records; with the default, at most 100.
        if (recordLimit > 0)
            runParameters.setLimitRecords(recordLimit);
        if (filters.length > 0) {
            // only the given filters limit the records, not the browser's filter or selection
            runParameters.setFilterUseBrowser(false);
            runParameters.setFilterBrowserSelection(false);
            runParameters.addExternalFilters(filters);
        }
        // The runner is constructed with the report code, the run parameters and the source; the
        // report, then the handler when one exists, are passed to it before it is started with the
        // monitor.
        w runner = new w(report.getCode(), runParameters, source,
            false, null);
        runner.a(report);
        if (handler != null)
            runner.a(handler);
        IStatus status = runner.a(monitor);
        // A null status, or any severity other than ERROR or CANCEL, lets the run continue to the
        // printed result.
        if (status != null && status.getSeverity() == IStatus.ERROR) {
            // The exception's message is preferred over the status message, since it usually names
            // the real cause.
            Throwable cause = status.getException();
            throw new MigrationMcpSupport.ToolFailure("The report could not be run: "
                + (cause != null ? MigrationMcpSupport.messageOf(cause) : status.getMessage()));
        }
        if (status != null && status.getSeverity() == IStatus.CANCEL)
            throw new MigrationMcpSupport.ToolFailure("The report run was cancelled.");
        // Even a successful status can leave no printed result; the status message is then added
        // to the failure when a status exists.
        JasperPrint print = runner.h();
        if (print == null)
            throw new MigrationMcpSupport.ToolFailure("The report produced no output"
                + (status != null ? ": " + status.getMessage() : "."));
        JsonObject result = new JsonObject();
        // For a saved report the descriptor is returned unchanged, including its reference.
        JsonObject descriptor = ReportResolver.describe(report);
        if (compiled != null) {
            // nothing was saved, so the preview reports no reference
            descriptor.remove("reference");
            descriptor.add("published", false);
            descriptor.add("wouldUpdateExisting", wouldReplace);
        }
        result.add("report", descriptor);
        // A null page list counts as 0 pages.
        result.add("pages", print.getPages() != null ? print.getPages().size() : 0);
        if (recordLimit > 0)
            result.add("recordLimit", recordLimit);
        if (appliedFilters.size() > 0)
            result.add("filters", appliedFilters);
        // With "none", no export is made, but built files are still collected and the viewer can
        // still open.
        if (!"none".equals(output))
            addOutput(result, print, output,
                MigrationMcpSupport.optInt(arguments, "maxChars", DEFAULT_MAX_CHARS));
        JsonArray files = builtFiles(print);
        if (files.size() > 0)
            result.add("files", files);
        // When 'show' is absent it defaults to true only for a compiled design, matching the text
        // of the description.
        boolean show = MigrationMcpSupport.optBoolean(arguments, "show", compiled != null);
        if (show) {
            String title = report.getCode();
            // Only a design gets a publishable definition; for a saved report the window is opened
            // with null and the reply omits the publish instructions.
            ReportDefinition approvable = compiled != null ? report : null;
            // The opener's run result, which is the return of PreviewWindows.open, is cast to
            // String and becomes the previewId for the later state query.
            String previewId = (String) SwtUi.sync(new PreviewWindowOpener(print, title, approvable));
            result.add("previewId", previewId);
            result.add("shown", approvable != null
                ? "The result is open in the report viewer with a Publish button. Ask the user to "
                    + "check it and publish from there (or tell you to); then call report_preview "
                    + "with this previewId to see whether it was published."
                : "The result is open in the report viewer for the user.");
        }
        // Conversion messages gathered while parameters were set are appended after the parameter
        // notes.
        if (warnings.e()) {
            for (d.a warning : (List<d.a>) (List) warnings.c())
                notes.add(warning.toString());
        }
        if (notes.size() > 0)
            result.add("notes", notes);
        // Compile warnings of a design are attached to the result; for a saved report null is
        // passed.
        ReportPublishTool.addWarnings(result, compiled != null ? compiled.warnings : null);
        return result;
    }

    /**
     * A null reference gives 0.
     */
    private static long referenceOf(ReportDefinition report) {
        // getReference_2 may be null, for example on a definition that was never saved, and 0 is
        // passed to the source in that case.
        Long reference = report.getReference_2();
        return reference != null ? reference.longValue() : 0L;
    }

    /**
     * Column filters from the 'filters' argument, each resolved against the item class of the
     * report screen. When the filters name neither a period nor an entity scope, the active-scope
     * condition of that class is added.
     */
    private static IFilterCondition[] filters(WPDefinition<?> wp, JsonValue value,
            JsonArray applied) throws MigrationMcpSupport.ToolFailure {
        // No filters, or a JSON null, returns an empty array, so preview leaves the browser filter
        // settings untouched and no scope condition is added.
        if (value == null || value.isNull())
            return new IFilterCondition[0];
        // Any non-array value, such as a single object, is rejected rather than wrapped into an
        // array.
        if (!value.isArray())
            throw new MigrationMcpSupport.ToolFailure("'filters' must be an array of "
                + "{property, op, value}.");
        // All entries resolve against the screen's item class through one resolver. Its shared
        // errors list is cleared before each entry, so one entry's errors never count against the
        // next.
        Class<?> screenClass = wp.getItemClass();
        List<String> errors = new ArrayList<>();
        FilterBeanCollector resolver = new FilterBeanCollector(screenClass, errors);
        List<IFilterCondition> filters = new ArrayList<>();
        int position = 0;
        for (JsonValue entry : value.asArray()) {
            // Positions count from 0 over all entries, so a failure reads like "filters[2]:
            // 'property' is required."
            String path = "filters[" + (position++) + "]";
            if (!entry.isObject())
                throw new MigrationMcpSupport.ToolFailure(path
                    + " must be an object {property, op, value}.");
            JsonObject spec = entry.asObject();
            String property = MigrationMcpSupport.optString(spec, "property");
            if (property == null || property.trim().isEmpty())
                throw new MigrationMcpSupport.ToolFailure(path + ": 'property' is required.");
            String operation = MigrationMcpSupport.optString(spec, "op");
            // The operator is trimmed and lower-cased with the root locale, so " LIKE " becomes
            // "like", and a missing op gives "=".
            String operator = operation != null ? operation.trim().toLowerCase(Locale.ROOT) : "=";
            // Matching is exact after normalisation: "not like" needs a single space, and
            // "notlike" is rejected with the list of allowed operators.
            if (!Arrays.asList(FILTER_OPERATORS).contains(operator))
                throw new MigrationMcpSupport.ToolFailure(path + ": operator '" + operator
                    + "' is not supported; use one of " + String.join(", ", FILTER_OPERATORS)
                    + ".");
            Object filterValue = filterValue(spec.get("value"));
            errors.clear();
            IFilterCondition bean = resolver.createFilter(property.trim(), operator, filterValue);
            // A null condition with no errors gets a hint to check the value, for example "in"
            // given a value the resolver cannot use.
            if (!errors.isEmpty() || bean == null)
                throw new MigrationMcpSupport.ToolFailure(path + ": no filter on '" + property
                    + "' of " + screenClass.getSimpleName() + (errors.isEmpty()
                    ? " (check the value for the operator)" : ": " + String.join("; ", errors))
                    + ".");
            filters.add(bean);
            // The echo uses the trimmed property and the normalised operator, and includes 'value'
            // only when the key was present, copying its raw JSON.
            JsonObject info = new JsonObject().add("property", property.trim()).add("op", operator);
            if (spec.get("value") != null)
                info.add("value", spec.get("value"));
            applied.add(info);
        }
        // active-scope condition: added when none of the filters names a period or entity scope
        boolean hasScope = false;
        // Any property path starting with "period" or "entity" counts as a scope, for example
        // "periodEnd" or "entityCode"; a condition with null properties contributes nothing.
        for (IFilterCondition filter : filters) {
            for (String field : filter.getProperties() != null ? filter.getProperties()
                    : new String[0]) {
                if (field.startsWith("period") || field.startsWith("entity"))
                    hasScope = true;
            }
        }
        // The scope condition is asked for only when at least one filter was given and none is
        // scoped; a null answer adds nothing.
        IFilterCondition scopeFilter = !filters.isEmpty() && !hasScope ? l
            .a(screenClass) : null;
        if (scopeFilter != null) {
            filters.add(scopeFilter);
            String[] fields = scopeFilter.getProperties();
            // The echo names the condition's first property, or "scope" when it has none, with the
            // value "active period" when that property starts with "period" and "active company"
            // otherwise.
            applied.add(new JsonObject()
                .add("property", fields != null && fields.length > 0 ? fields[0] : "scope")
                .add("op", "=")
                .add("value", "active "
                    + (fields != null && fields.length > 0 && fields[0].startsWith("period")
                        ? "period" : "company")));
        }
        return filters.toArray(new IFilterCondition[filters.size()]);
    }

    /**
     * Converts a JSON filter value into the form passed to createFilter; an absent or null value
     * gives null, as the null and empty operators expect.
     */
    private static Object filterValue(JsonValue value) {
        if (value == null || value.isNull())
            return null;
        if (value.isString())
            return value.asString();
        if (value.isBoolean())
            return value.asBoolean();
        if (value.isNumber()) {
            // Whole numbers become Long and the rest stay BigDecimal: 42 gives 42L, 1.50 stays
            // 1.50 and 1E+2 (scale -2) gives 100L. A whole number beyond the long range makes
            // longValueExact throw ArithmeticException.
            BigDecimal number = new BigDecimal(value.toString());
            return number.scale() <= 0 ? number.longValueExact() : number;
        }
        // ["A", 5] becomes "A,5"; string elements lose their quotes, while other elements keep
        // their JSON text.
        if (value.isArray()) {
            // list operators (in / not in) take the value list comma separated
            List<String> parts = new ArrayList<>();
            for (JsonValue element : value.asArray())
                parts.add(element.isString() ? element.asString() : element.toString());
            return String.join(",", parts);
        }
        // Any other JSON value, such as an object, is passed on as its JSON text.
        return value.toString();
    }

    /**
     * Parameters of the report: the design's pre-run parameters overlaid with the values the
     * caller provided by parameter name.
     */
    private static ReportParameterCollection parameters(ReportDefinition report, JsonValue provided,
            d warnings, JsonArray notes) throws Exception {
        // The collection starts empty, so a report without pre-run data accepts no named
        // parameters, and any provided name then fails.
        ReportParameterCollection parameters = new ReportParameterCollection();
        if (report.getPreRunData() != null && report.getPreRunData().length > 0) {
            ReportPreRunEntity preRun = (ReportPreRunEntity) aa.getDeserialized(
                ReportPreRunEntity.class, report.getPreRunData());
            if (preRun != null && preRun.getParameters() != null)
                parameters.addAll(preRun.getParameters());
        }
        // A 'parameters' value that is not an object is ignored without an error.
        if (provided != null && provided.isObject()) {
            for (JsonObject.Member pair : provided.asObject()) {
                ReportParameterModel found = null;
                // The loop does not stop at the first match, so when two parameters share a name,
                // the last one receives the value.
                for (ReportParameterModel known : parameters) {
                    if (pair.getName().equals(known.getName()))
                        found = known;
                }
                // An unknown name aborts the whole run, and the message lists the known names, or
                // "none".
                if (found == null)
                    throw new MigrationMcpSupport.ToolFailure("The report has no parameter '"
                        + pair.getName() + "'; its parameters: "
                        + (parameters.isEmpty() ? "none" : String.join(", ", () -> {
                            List<CharSequence> names = new ArrayList<>();
                            for (ReportParameterModel known : parameters)
                                names.add(known.getName());
                            return names.iterator();
                        })) + ".");
                // The path "parameters.<name>" is passed to the warnings object before the
                // conversion, and the no-argument call after it closes that step for each
                // parameter.
                warnings.a("parameters." + pair.getName());
                found.setInitialValue(e.a(pair.getValue(), found.getType(),
                    warnings));
                warnings.a();
            }
        }
        // A user-input parameter still without a value does not stop the run; it only adds a note,
        // marked when it is required.
        for (ReportParameterModel parameter : parameters) {
            if (parameter.isUserInput() && parameter.getInitialValue() == null)
                notes.add("Parameter '" + parameter.getName()
                    + "' is normally asked from the user and has no value in this run"
                    + (parameter.isRequired() ? " (it is required)" : "")
                    + "; pass it in 'parameters'.");
        }
        return parameters;
    }

    /** printed result in the requested format, cut at maxChars. */
    private static void addOutput(JsonObject result, JasperPrint print, String output,
            int maxChars) throws Exception {
        // exporter types: 12 markdown, 11 text, 13 json
        int outputType = "md".equals(output) ? 12
            : "text".equals(output) ? 11
                : 13;
        // The exporter is obtained for the chosen type and writes the whole export into a
        // StringWriter, with 64 KiB as its initial capacity, before anything is cut.
        JRAbstractExporter exporter = com.quaneria.reporting.export.d.a(
            DefaultJasperReportsContext.getInstance(), outputType);
        exporter.setExporterInput(new SimpleExporterInput(print));
        StringWriter writer = new StringWriter(65536);
        exporter.setExporterOutput(new SimpleWriterExporterOutput(writer));
        exporter.exportReport();
        String text = writer.toString();
        // With maxChars 60000 and a 75000-character export, the content is cut to 60000 and
        // contentTruncated is set.
        int limit = Math.max(1000, Math.min(MAX_CHARS_LIMIT, maxChars));
        result.add("outputType", output);
        // contentChars is the length before the cut, so the caller can see how much was dropped.
        result.add("contentChars", text.length());
        if (text.length() > limit) {
            text = text.substring(0, limit);
            result.add("contentTruncated", true);
        }
        result.add("content", text);
    }

    /**
     * The files the report's scripts built: a built Excel workbook is read sheet by sheet, built
     * CSV / XML files contribute their start.
     */
    @SneakyThrows
    private static JsonArray builtFiles(JasperPrint print) {
        JsonArray files = new JsonArray();
        // A non-null workbook holder returned for the print adds one "xlsx" entry; its name is
        // added only when set.
        m workbook = com.quaneria.reporting.service.b.e(print);
        if (workbook != null) {
            JsonObject file = new JsonObject();
            file.add("type", "xlsx");
            MigrationMcpSupport.addIfSet(file, "name",
                com.quaneria.reporting.service.b.f(print));
            try {
                // The stream from the holder is closed by try-with-resources, and the holder
                // itself is disposed in the finally block.
                try (InputStream stream = workbook.a()) {
                    Workbook book = WorkbookFactory.create(stream);
                    DataFormatter formatter = new DataFormatter();
                    JsonArray sheets = new JsonArray();
                    for (int si = 0; si < book.getNumberOfSheets(); si++) {
                        Sheet sheet = book.getSheetAt(si);
                        JsonObject sheetInfo = new JsonObject();
                        sheetInfo.add("name", sheet.getSheetName());
                        // 'rows' is POI's count of physical rows in the sheet, not the number of
                        // rows returned in firstRows.
                        sheetInfo.add("rows", sheet.getPhysicalNumberOfRows());
                        JsonArray rows = new JsonArray();
                        // Scanning stops after SHEET_ROWS non-empty rows; gaps, where getRow
                        // returns null, are skipped and do not count toward the 20.
                        for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum()
                                && rows.size() < SHEET_ROWS; r++) {
                            Row row = sheet.getRow(r);
                            if (row == null)
                                continue;
                            JsonArray cells = new JsonArray();
                            // POI reports -1 as the last cell number for a row without cells, and
                            // Math.max turns that into an empty cell list; missing cells inside a
                            // row become "".
                            for (int c = 0; c < Math.max(0, row.getLastCellNum()); c++) {
                                cells.add(row.getCell(c) != null
                                    ? formatter.formatCellValue(row.getCell(c)) : "");
                            }
                            rows.add(cells);
                        }
                        sheetInfo.add("firstRows", rows);
                        sheets.add(sheetInfo);
                    }
                    file.add("sheets", sheets);
                }
            } catch (Exception e) {
                file.add("readError", MigrationMcpSupport.messageOf(e));
            } finally {
                aa.dispose(workbook);
            }
            files.add(file);
        }
        ReportExportFileData[] exportFiles = com.quaneria.reporting.service.b.j(print);
        if (exportFiles != null) {
            for (ReportExportFileData exportFile : exportFiles) {
                if (exportFile == null)
                    continue;
                JsonObject file = new JsonObject();
                // file types: 1 csv, 2 xml
                file.add("type", exportFile.Type == 1 ? "csv"
                    : exportFile.Type == 2 ? "xml"
                        : String.valueOf(exportFile.Type));
                // Type codes other than 1 and 2 appear as their number in text.
                MigrationMcpSupport.addIfSet(file, "name", exportFile.Name);
                // 'bytes' is the file's Size field, while 'start' holds at most FILE_TEXT_CHARS
                // characters decoded as UTF-8.
                file.add("bytes", exportFile.Size);
                try {
                    String text = new String(exportFile.getDataForSave(),
                        java.nio.charset.StandardCharsets.UTF_8);
                    file.add("start", text.length() > FILE_TEXT_CHARS
                        ? text.substring(0, FILE_TEXT_CHARS) : text);
                } catch (Exception e) {
                    file.add("readError", MigrationMcpSupport.messageOf(e));
                }
                files.add(file);
            }
        }
        return files;
    }
}
