package com.quaneria.erp.migration.mcp.query;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.base.string.ae;
import com.quaneria.erp.base.cmd.TxHqlOperation;
import com.quaneria.erp.base.dataeditor.r;
import com.quaneria.erp.base.hql.HqlSchemaData;
import com.quaneria.erp.base.hql.h;
import com.quaneria.erp.base.objects.DataProjectionQuery;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.workbench.common.ai;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Non-UI HQL compilation and execution behind the DataProjectionQuery tools.
 * <br/>
 * {@link #compile} turns the HQL text into query code, checks it and asks for the inferred
 * {@link HqlSchemaData}; problems are collected as diagnostics.
 * <br/>
 * {@link #preview} runs the compiled query through a {@code TxHqlOperation} with explicit
 * parameters and limit.
 * */
@Keep
@KeepClassMembers
public final class QueryRunner {

    private QueryRunner() {
    }

    /**
     * Compiles the query text. The result carries the inferred schema (when the body compiled) and
     * all diagnostics; {@link Compiled#Schema} is null when compilation failed.
     * */
    public static Compiled compile(String _Text) {
        Compiled _Out = new Compiled();
        _Out.Code = h.a(_Text);

        List _Errors = r.a(_Out.Code);
        QueryMcpSupport.hqlDiagnostics(_Out.Diagnostics, _Errors);
        // Stop at the first error: the schema is not requested, so Schema stays null and ok() is
        // false.
        if (MigrationMcpSupport.hasErrorDiagnostic(_Out.Diagnostics))
            return _Out;

        // Failures while building the schema are turned into diagnostics, so compile never throws
        // for them.
        try {
            HqlSchemaData _Schema = r.a(new org.eclipse.core.runtime.NullProgressMonitor(), _Out.Code);
            // A schema with no columns counts as a failure, and Schema is then left null.
            if (_Schema == null || _Schema.Colums == null || _Schema.Colums.length == 0)
                MigrationMcpSupport.addDiagnostic(_Out.Diagnostics, "server", "ERROR", null,
                        "The server could not build a result schema (no columns). Check the select list and entity names.");
            else
                _Out.Schema = _Schema;
        } catch (Exception _E) {
            MigrationMcpSupport.addDiagnostic(_Out.Diagnostics, "server", "ERROR", null,
                    MigrationMcpSupport.messageOf(_E));
        }
        return _Out;
    }

    /**
     * Previews the query against a new data projection that takes the auth method and right filter
     * of the given setup, with explicit values and limit. The values are coerced to the declared
     * parameter types; the optional parameter-script class and data are passed along.
     * */
    public static com.quaneria.bui.model.BasicRemoteDataset preview(Compiled ParsedPart, Map<String, Object> PreviewParams,
                                                                int RowLimit, String ScriptClass, byte[] ScriptData,
                                                                DataProjectionQuery QuerySetup) throws Exception {
        DataProjectionQuery _Query = new DataProjectionQuery();
        _Query.setType(0);
        // The row count for the preview goes on the operation (Limit = RowLimit), not on the
        // projection.
        _Query.setRecordLimit(0);
        // Without a setup, the projection keeps its own auth method and right filter.
        if (QuerySetup != null) {
            _Query.setAuthMethod(QuerySetup.getAuthMethod());
            _Query.setRightFilter(QuerySetup.getRightFilter());
        }
        // Needs a result whose Schema is set (ok() is true); a null Schema throws
        // NullPointerException here.
        _Query.setRootClass(ParsedPart.Schema.ClassName);
        _Query.setClassType(ParsedPart.Schema.ClassType);

        TxHqlOperation _Action = new TxHqlOperation(0);
        _Action.Command = 2;
        _Action.Query = ParsedPart.Code;
        _Action.Limit = RowLimit;
        _Action.Params = coerce(PreviewParams, ParsedPart.Schema.Parameters);
        _Action.ScriptClass = ScriptClass;
        _Action.ScriptData = ScriptData;
        _Action.CacheRefresh = true;

        return (com.quaneria.bui.model.BasicRemoteDataset) ai
                .a(new org.eclipse.core.runtime.NullProgressMonitor(), _Query, _Action, DataProjectionQuery.class);
    }

    /**
     * Executes a saved query, by reference when one is given, otherwise by its code.
     * */
    public static com.quaneria.bui.model.BasicRemoteDataset executeSaved(String Name, Long RefId, Map<String, Object> Params,
                                                                      int RowLimit) throws Exception {
        DataProjectionQuery _Query = new DataProjectionQuery();
        // RefId wins when both are given; Name is then ignored.
        if (RefId != null)
            _Query.setReference(RefId);
        else
            _Query.setCode(Name);

        TxHqlOperation _Action = new TxHqlOperation(0);
        _Action.Command = 5;
        _Action.Limit = RowLimit;
        // Values are passed as they come, without the coercion that preview applies.
        _Action.Params = Params;
        _Action.CacheRefresh = true;

        return (com.quaneria.bui.model.BasicRemoteDataset) ai
                .a(new org.eclipse.core.runtime.NullProgressMonitor(), _Query, _Action, DataProjectionQuery.class);
    }

    /**
     * The 'params' argument as the parameter map (scalars, dates as Date, numbers as
     * Long/BigDecimal per shape). Null when no parameters are given.
     * */
    public static Map<String, Object> params(JsonObject Args) {
        JsonValue _Params = (Args == null ? null : Args.get("params"));
        // A missing or non-object "params" gives null.
        if (_Params == null || !_Params.isObject())
            return null;
        Map<String, Object> _Out = new HashMap<String, Object>();
        JsonObject _Object = _Params.asObject();
        for (String _Name : _Object.names())
            _Out.put(_Name, convert(_Object.get(_Name)));
        // An empty object also gives null, so callers never see an empty map.
        return _Out.isEmpty() ? null : _Out;
    }

    /**
     * Coerces values to their declared parameter class names. Unknown or unconvertible values are
     * sent as-is.
     * */
    public static Map<String, Object> coerce(Map<String, Object> Params, com.quaneria.bui.model.BasicQueryParameter[] Shape) {
        // A null map or shape returns the same instance unchanged.
        if (Params == null || Shape == null)
            return Params;
        // The copy leaves the caller's map untouched.
        Map<String, Object> _Out = new HashMap<String, Object>(Params);
        for (com.quaneria.bui.model.BasicQueryParameter _Part : Shape) {
            if (_Part == null || _Part.Name == null || _Part.ClassName == null)
                continue;
            // Only supplied values are coerced; declared parameters that are absent are not added.
            if (!_Out.containsKey(_Part.Name))
                continue;
            _Out.put(_Part.Name, coerceValue(_Out.get(_Part.Name), _Part.ClassName));
        }
        return _Out;
    }

    private static Object coerceValue(Object Value, String ClassName) {
        if (Value == null)
            return null;
        try {
            // Narrowing is silent: 2.7 as long gives 2, and 3000000000 as int wraps to
            // -1294967296.
            if (Value instanceof Number) {
                Number _Number = (Number) Value;
                switch (ClassName) {
                    case "java.lang.Long":
                    case "long":
                        return _Number.longValue();
                    case "java.lang.Integer":
                    case "int":
                        return _Number.intValue();
                    case "java.lang.Short":
                    case "short":
                        return _Number.shortValue();
                    case "java.lang.Double":
                    case "double":
                        return _Number.doubleValue();
                    case "java.math.BigDecimal":
                        // Going through toString keeps the decimal text, so the Double 0.1 becomes
                        // 0.1 and not its binary expansion.
                        return new BigDecimal(_Number.toString());
                    case "java.lang.String":
                        return _Number.toString();
                }
                // Other targets, such as Boolean, leave the number unchanged.
                return Value;
            }
            if (Value instanceof String) {
                // Input is trimmed first, so " 42 " becomes 42L.
                String _Text = ((String) Value).trim();
                switch (ClassName) {
                    case "java.lang.Long":
                    case "long":
                        return Long.valueOf(_Text);
                    case "java.lang.Integer":
                    case "int":
                        return Integer.valueOf(_Text);
                    case "java.lang.Boolean":
                    case "boolean":
                        // Any text other than "true" (case ignored) gives false.
                        return Boolean.valueOf(_Text);
                    case "java.math.BigDecimal":
                        return new BigDecimal(_Text);
                }
                return Value;
            }
            return Value;
        } catch (RuntimeException _E) {
            return Value;
        }
    }

    private static Object convert(JsonValue Value) {
        if (Value == null || Value.isNull())
            return null;
        if (Value.isBoolean())
            return Value.asBoolean();
        if (Value.isNumber()) {
            // Built from the JSON text, so the digits stay exact.
            BigDecimal _Number = new BigDecimal(Value.toString());
            // Whole numbers become Long when they fit: "12" gives 12L and "1e2" gives 100L. "12.0"
            // stays a BigDecimal, and so does a value beyond the long range.
            if (_Number.scale() <= 0) {
                try {
                    return Long.valueOf(_Number.longValueExact());
                } catch (ArithmeticException _Ex) {
                    return _Number;
                }
            }
            return _Number;
        }
        if (Value.isString()) {
            String _Text = Value.asString();
            // Strings shaped like a date are sent as Date; other strings stay text.
            Date _Date = parseDate(_Text);
            return _Date != null ? _Date : _Text;
        }
        // Arrays and objects are passed as their JSON text.
        return Value.toString();
    }

    private static Date parseDate(String Text) {
        // Needs at least 10 characters with '-' at positions 4 and 7.
        if (ae.isEmpty(Text) || Text.length() < 10 || Text.charAt(4) != '-' || Text.charAt(7) != '-')
            return null;
        // Text of 19 or more characters is read as date and time from its first 19 characters, so
        // fractions or a zone suffix are ignored. Text of 10 to 18 characters is read as a date
        // only. The default time zone applies.
        String _Pattern = Text.length() >= 19 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd";
        try {
            SimpleDateFormat _Format = new SimpleDateFormat(_Pattern);
            // Strict parsing rejects values such as month 13, and the text is then kept as a
            // string.
            _Format.setLenient(false);
            return _Format.parse(Text.length() >= 19 ? Text.substring(0, 19) : Text.substring(0, 10));
        } catch (ParseException _E) {
            return null;
        }
    }

    @Keep
    @KeepClassMembers
    public static final class Compiled {
        public String Code;
        public HqlSchemaData Schema;
        /**
         * Never null; diagnostics from every step collect here.
         */
        public JsonArray Diagnostics = new JsonArray();

        public boolean ok() {
            return Schema != null && !MigrationMcpSupport.hasErrorDiagnostic(Diagnostics);
        }
    }
}
