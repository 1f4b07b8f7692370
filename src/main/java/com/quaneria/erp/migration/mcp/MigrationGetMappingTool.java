/*
 * Returns one mapping of the open project as JSON. The mapping is located the same way as in
 * MigrationCompileScriptsTool, through requireProjectWindow, then findMapping inside a SwtUi.sync
 * task, with errors passed out through a one-element array. The result has one of two shapes,
 * chosen by whether a live editor dialog exists for the mapping. The dialog shape takes the SQL
 * from the dialog and nests it under "mongorm", flags under "bflags" and options under "lastScan".
 * The model shape lists dataReadSql, flags, options and lastScan at the top level. Clients must
 * read readSource and handle both shapes.
 */
package com.quaneria.erp.migration.mcp;

import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.migration.model.MigrationMapping;
import com.quaneria.erp.migration.model.MigrationOptionsMapping;
import com.quaneria.erp.migration.model.MigrationScriptData;
import com.quaneria.erp.migration.ui.MigrationMappingDialog;
import com.quaneria.erp.migration.ui.MigrationProjectWindow;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class MigrationGetMappingTool implements McpTool
{
    @Override
    public String getName()
    {
        return "migration_get_mapping";
    }

    @Override
    public String getDescription()
    {
        return "Return one mapping of the open migration project in full: source dataReadSql, the parse, resolve "
                + "and build Orlang script bodies, binding flags (firmBound/periodBound/multiRow), procState and "
                + "execution options. Identify the mapping with 'index' (from migration_project_info) or 'wpName'. "
                + "If the mapping editor dialog is open for this mapping, the text is read live from the dialog's "
                + "editors, which may differ from the saved project - the response says which source was used.";
    }

    @Override
    public JsonObject getInputSchema()
    {
        JsonObject index = new JsonObject();
        index.add("type", "integer");
        index.add("description", "Zero-based position of the mapping in the project, from migration_project_info.");

        JsonObject wpName = new JsonObject();
        wpName.add("type", "string");
        wpName.add("description", "Target workbench page class, e.g. 'com.quaneria.erp.deposit.wp.WPFinParty'. A unique "
                + "simple name such as 'WPFinParty' is also accepted.");

        JsonObject properties = new JsonObject();
        properties.add("index", index);
        properties.add("wpName", wpName);

        JsonObject schema = new JsonObject();
        schema.add("type", "object");
        schema.add("properties", properties);
        schema.add("additionalProperties", false);
        return schema;
    }

    @Override
    public McpToolResult call(JsonObject a_Args) throws Exception
    {
        // A negative or absent index is treated as missing, so at least a wpName is then required.
        final int index = MigrationMcpSupport.optInt(a_Args, "index", -1);
        final String wpName = MigrationMcpSupport.optString(a_Args, "wpName");
        if (index < 0 && wpName == null)
            return McpToolResult.error("Provide either 'index' or 'wpName' to identify the mapping.");

        final MigrationProjectWindow projectWindow;
        try
        {
            projectWindow = MigrationMcpSupport.requireProjectWindow();
        }
        catch (MigrationMcpSupport.ToolFailure failure)
        {
            return McpToolResult.error(failure.getMessage());
        }

        final String[] failure = new String[1];
        JsonObject payload = (JsonObject) SwtUi.sync(new SwtUi.Task()
        {
            @Override
            public JsonObject run()
            {
                if (projectWindow.getProject() == null)
                {
                    failure[0] = MigrationProjectWindow.NO_PROJECT_MESSAGE;
                    return null;
                }
                List<MigrationMapping> mappings = projectWindow.getProject().Mappings;
                MigrationMapping mapping;
                try
                {
                    mapping = MigrationMcpSupport.findMapping(mappings, index, wpName);
                }
                catch (MigrationMcpSupport.ToolFailure tf)
                {
                    failure[0] = tf.getMessage();
                    return null;
                }

                // A dialog that exists but is disposed counts as closed, and the model shape is
                // returned.
                MigrationMappingDialog editorDialog = projectWindow.getEditorDialog(mapping);
                boolean dialog = (editorDialog != null && !editorDialog.isDisposed());

                JsonObject result = new JsonObject();
                // readSource tells the caller which of the two result shapes follows.
                result.add("readSource", dialog ? "mapping-editor-dialog" : "project-model");
                result.add("wpName", nonNull(mapping.getWPName()));

                // The mapping editor dialog is open: the source SQL is read from the dialog,
                // the binding flags and options from the mapping.
                if (dialog)
                {
                    // schedulePropagation is called before any dialog text is read, and readAt
                    // records the wall-clock milliseconds at which the read happened.
                    editorDialog.schedulePropagation();
                    result.add("readAt", System.currentTimeMillis());

                    JsonObject source = new JsonObject();
                    source.add("readSource", "mapping-editor-dialog");
                    String sql = editorDialog.getMigWpSourceSQL();
                    // Only this path trims the SQL; for example "  SELECT 1\n" is returned as
                    // "SELECT 1". A null SQL becomes an empty string.
                    source.add("dataReadSql", nonNull((sql != null) ? sql.trim() : null));
                    result.add("mongorm", source);

                    JsonObject bflags = new JsonObject();
                    bflags.add("firmBound", mapping.isFirmBound());
                    bflags.add("periodBound", mapping.isPeriodBound());
                    bflags.add("multiRow", mapping.isMultiRow());
                    result.add("bflags", bflags);

                    result.add("procState", MigrationMcpSupport.procStateText(mapping.getProcState()));
                    // The script core from the mapping dialog and the stored code are passed only on this path. The
                    // model path passes null for both.
                    result.add("parse", MigrationMcpSupport.scriptJson(mapping.getParseScript(), MigrationMappingDialog.getParseScriptCore(),
                            scriptCode(mapping, 0)));
                    // The dialog path adds the dialog's static script core and the mapping's
                    // stored source for each phase; the phase numbers 0, 1 and 2 match scriptCode
                    // below.
                    result.add("resolve", MigrationMcpSupport.scriptJson(mapping.getResolveScript(), MigrationMappingDialog.getResolveScriptCore(),
                            scriptCode(mapping, 1)));
                    result.add("build", MigrationMcpSupport.scriptJson(mapping.getBuildScript(), MigrationMappingDialog.getBuildScriptCore(),
                            scriptCode(mapping, 2)));

                    JsonObject options = new JsonObject();
                    // instanceof is also false for null options, so a mapping without options
                    // reports DefaultOptions, not an error.
                    options.add("options", (mapping.getOptions() instanceof MigrationOptionsMapping)
                            ? MigrationMcpSupport.optionsJson(mapping.getOptions())
                            : MigrationMcpSupport.optionsJson(MigrationOptionsMapping.DefaultOptions));
                    // On this path lastScan carries the options, while on the model path it
                    // carries the target's binding and metadata types.
                    result.add("lastScan", options);
                    return result;
                }

                // No dialog: everything comes from the project model.
                result.add("procState", MigrationMcpSupport.procStateText(mapping.getProcState()));
                // On the model path the SQL is returned untrimmed, and a null SQL becomes an empty
                // string.
                result.add("dataReadSql", nonNull(mapping.getDataReadSql()));

                // Null core and null code make scriptJson describe only the stored script data.
                result.add("parse", MigrationMcpSupport.scriptJson(mapping.getParseScript(), null, null));
                result.add("resolve", MigrationMcpSupport.scriptJson(mapping.getResolveScript(), null, null));
                result.add("build", MigrationMcpSupport.scriptJson(mapping.getBuildScript(), null, null));

                result.add("firmBound", mapping.isFirmBound());
                result.add("periodBound", mapping.isPeriodBound());
                result.add("multiRow", mapping.isMultiRow());

                // The same DefaultOptions fallback as on the dialog path, but placed at the top
                // level under "options".
                result.add("options", (mapping.getOptions() instanceof MigrationOptionsMapping)
                        ? MigrationMcpSupport.optionsJson(mapping.getOptions())
                        : MigrationMcpSupport.optionsJson(MigrationOptionsMapping.DefaultOptions));

                JsonObject lastScan = new JsonObject();
                // lastScan stays an empty object when mapping.Target is null.
                if (mapping.Target != null)
                {
                    // nonNull keeps both keys as strings when the target has no scanned types.
                    lastScan.add("bindingTypes", nonNull(mapping.Target.BindingTypes));
                    lastScan.add("metaDataTypes", nonNull(mapping.Target.MetaDataTypes));
                }
                result.add("lastScan", lastScan);
                return result;
            }
        });

        if (failure[0] != null)
            return McpToolResult.error(failure[0]);
        return McpToolResult.text(payload.toString());
    }

    /** Stored source of the parse (0), resolve (1) or build (2) script. */
    static String scriptCode(MigrationMapping a_Mapping, int a_Phase)
    {
        MigrationScriptData data;
        switch (a_Phase)
        {
            case 0:
                data = a_Mapping.getParseScript();
                break;
            case 1:
                data = a_Mapping.getResolveScript();
                break;
            case 2:
                data = a_Mapping.getBuildScript();
                break;
            // Any other phase number yields null rather than an exception, the same as a phase
            // with no script data.
            default:
                data = null;
                break;
        }
        return (data != null) ? data.ScriptCode : null;
    }

    private static String nonNull(String a_Value)
    {
        // Lets optional string fields appear as empty strings instead of being left out.
        return (a_Value != null) ? a_Value : "";
    }
}
