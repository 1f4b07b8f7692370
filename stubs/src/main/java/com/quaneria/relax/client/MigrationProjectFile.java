/*
 * Stand-in for the client's migration project storage: reads a migration project from a plain JSON file (name, source
 * connection, period, variables, mappings, validations) into the plug-in's model.
 */
package com.quaneria.relax.client;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.erp.migration.model.MigrationConnection;
import com.quaneria.erp.migration.model.MigrationMapping;
import com.quaneria.erp.migration.model.MigrationOptionsMapping;
import com.quaneria.erp.migration.model.MigrationOptionsSaveBean;
import com.quaneria.erp.migration.model.MigrationOptionsValidation;
import com.quaneria.erp.migration.model.MigrationPeriodStored;
import com.quaneria.erp.migration.model.MigrationProject;
import com.quaneria.erp.migration.model.MigrationValidation;
import com.quaneria.erp.migration.model.MigrationVariableProject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class MigrationProjectFile {
    private MigrationProjectFile() {
    }

    public static MigrationProject read(Path file) throws IOException {
        return read(Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).asObject());
    }

    public static MigrationProject read(JsonObject json) {
        MigrationProject project = new MigrationProject();
        project.ProjectName = json.getString("name", null);
        project.SourceDbName = json.getString("sourceDbName", null);
        project.DbConnectionPath = json.getString("connectionPath", null);
        project.setFirmNr(integer(json, "firmNr"));
        project.setDatabaseVersion(json.getInt("databaseVersion", 0));
        JsonObject source = object(json, "connection");
        if (source != null) {
            MigrationConnection connection = new MigrationConnection();
            connection.setDriverName(source.getString("driverName", null));
            connection.setDriverClass(source.getString("driverClass", null));
            connection.setServerName(source.getString("serverName", null));
            connection.setServerPort(source.getInt("serverPort", 0));
            connection.setDatabase(source.getString("database", null));
            connection.setExtraParams(source.getString("extraParams", null));
            connection.setUserName(source.getString("userName", null));
            connection.setPassword(source.getString("password", null));
            project.setConnection(connection);
        }
        JsonObject periodJson = object(json, "period");
        if (periodJson != null) {
            MigrationPeriodStored period = new MigrationPeriodStored();
            period.setFirmNr(integer(periodJson, "firmNr"));
            period.setPeriodNr(integer(periodJson, "periodNr"));
            period.setPeriodRef(integer(periodJson, "periodRef"));
            period.setFirmName(periodJson.getString("firmName", null));
            project.setPeriodStored(period);
        }
        for (JsonValue item : array(json, "variables")) {
            JsonObject variableJson = item.asObject();
            MigrationVariableProject variable = new MigrationVariableProject();
            variable.setVarName(variableJson.getString("varName", null));
            variable.setVarKey(variableJson.getString("varKey", null));
            variable.setVarSource(variableJson.getString("source", null));
            variable.setAppendToSource(variableJson.getBoolean("appendToSource", false));
            project.getVariables().add(variable);
        }
        for (JsonValue item : array(json, "mappings")) {
            JsonObject mappingJson = item.asObject();
            MigrationMapping mapping = new MigrationMapping();
            mapping.setWPName(mappingJson.getString("wpName", null));
            mapping.setClazzName(mappingJson.getString("clazzName", null));
            mapping.setDescription(mappingJson.getString("description", null));
            mapping.setProcState(mappingJson.getInt("procState", 0));
            mapping.setFirmBound(mappingJson.getBoolean("firmBound", false));
            mapping.setPeriodBound(mappingJson.getBoolean("periodBound", false));
            mapping.setMultiRow(mappingJson.getBoolean("multiRow", false));
            mapping.setDataReadSql(mappingJson.getString("dataReadSql", null));
            mapping.getParseScript().ScriptCode = mappingJson.getString("parseScript", null);
            mapping.getResolveScript().ScriptCode = mappingJson.getString("resolveScript", null);
            mapping.getBuildScript().ScriptCode = mappingJson.getString("buildScript", null);
            if (object(mappingJson, "options") != null) {
                mapping.setOptions(options(object(mappingJson, "options"), new MigrationOptionsMapping()));
            }
            mapping.resolveTarget();
            project.Mappings.add(mapping);
        }
        for (JsonValue item : array(json, "validations")) {
            JsonObject validationJson = item.asObject();
            MigrationValidation validation = new MigrationValidation();
            validation.setWPName(validationJson.getString("wpName", null));
            validation.setProcState(validationJson.getInt("procState", 0));
            validation.setDataReadSql(validationJson.getString("dataReadSql", null));
            validation.setOrkestraHql(validationJson.getString("orkestraHql", null));
            validation.getScript().ScriptCode = validationJson.getString("script", null);
            validation.setFirmBound(validationJson.getBoolean("firmBound", false));
            validation.setPeriodBound(validationJson.getBoolean("periodBound", false));
            if (object(validationJson, "options") != null) {
                validation.setOptions(options(object(validationJson, "options"), new MigrationOptionsValidation()));
            }
            project.Validations.add(validation);
        }
        return project;
    }

    private static MigrationOptionsSaveBean options(JsonObject json, MigrationOptionsSaveBean options) {
        options.LogLevel = json.getInt("logLevel", options.LogLevel);
        options.ThreadCount = json.getInt("threadCount", options.ThreadCount);
        options.Operation = json.getInt("operation", options.Operation);
        options.OnError = json.getInt("onError", options.OnError);
        options.CacheType = json.getInt("cacheType", options.CacheType);
        options.BatchSize = json.getInt("batchSize", options.BatchSize);
        options.UpdateMode = json.getInt("updateMode", options.UpdateMode);
        options.UpdateCond = json.getInt("updateCond", options.UpdateCond);
        return options;
    }

    private static Integer integer(JsonObject json, String key) {
        JsonValue value = json.get(key);
        return (value == null || value.isNull()) ? null : value.asInt();
    }

    private static JsonObject object(JsonObject json, String key) {
        JsonValue value = json.get(key);
        return (value == null || value.isNull()) ? null : value.asObject();
    }

    private static Iterable<JsonValue> array(JsonObject json, String key) {
        JsonValue value = json.get(key);
        return (value == null || value.isNull()) ? new com.eclipsesource.json.JsonArray() : value.asArray();
    }
}
