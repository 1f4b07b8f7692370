/*
 * Returns one validation of the open project as JSON. It uses the same argument checks and the
 * same requireProjectWindow and SwtUi.sync pattern as the mapping tools, but finds the validation
 * with its own findValidation and always reads from the project model. findValidation prefers the
 * index and otherwise matches names by full name or by simple name, failing on zero or several
 * matches. The result lists wpName, procState, dataReadSql, orkestraHql, the validate script, the
 * two binding flags and the options.
 */
package com.quaneria.erp.migration.mcp;

import com.eclipsesource.json.JsonObject;
import com.quaneria.base.string.ae;
import com.quaneria.erp.migration.model.MigrationOptionsValidation;
import com.quaneria.erp.migration.model.MigrationValidation;
import com.quaneria.erp.migration.ui.MigrationProjectWindow;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class MigrationGetValidationTool implements McpTool
{
    @Override
    public String getName()
    {
        return "migration_get_validation";
    }

    @Override
    public String getDescription()
    {
        return "Return one validation of the open migration project in full: source dataReadSql, the orkestraHql "
                + "whose results it is compared against, the validate Orlang script body, binding flags "
                + "(firmBound/periodBound), procState and options. Identify the validation with 'index' (from "
                + "migration_project_info's validations list) or 'wpName'. Several validations often share a "
                + "wpName - prefer 'index'.";
    }

    @Override
    public JsonObject getInputSchema()
    {
        JsonObject properties = new JsonObject();
        // The schema is built through the shared helpers; as in the other tools, neither property
        // is required and call rejects a request with neither.
        properties.add("index", MigrationMcpSupport.schemaProp("integer",
                "Zero-based position of the validation in the project, from migration_project_info."));
        properties.add("wpName", MigrationMcpSupport.schemaProp("string",
                "Target workbench page class, e.g. 'com.quaneria.erp.deposit.wp.WPFinParty', or its simple name; "
                        + "must match exactly one validation."));
        return MigrationMcpSupport.objectSchema(properties);
    }

    @Override
    public McpToolResult call(JsonObject a_Args) throws Exception
    {
        // -1 marks a missing index, so a negative index alone triggers the "Provide either" error.
        final int index = MigrationMcpSupport.optInt(a_Args, "index", -1);
        final String wpName = MigrationMcpSupport.optString(a_Args, "wpName");
        if (index < 0 && wpName == null)
            return McpToolResult.error("Provide either 'index' or 'wpName' to identify the validation.");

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
                // Validations come from the project model only; no editor dialog is consulted for
                // them.
                List<MigrationValidation> validations = projectWindow.getProject().Validations;
                MigrationValidation validation;
                try
                {
                    validation = findValidation(validations, index, wpName);
                }
                catch (MigrationMcpSupport.ToolFailure tf)
                {
                    failure[0] = tf.getMessage();
                    return null;
                }

                JsonObject result = new JsonObject();
                result.add("wpName", nonNull(validation.getWPName()));
                result.add("procState", MigrationMcpSupport.procStateText(validation.getProcState()));
                result.add("dataReadSql", nonNull(validation.getDataReadSql()));
                result.add("orkestraHql", nonNull(validation.getOrkestraHql()));
                // Null core and null code make scriptJson describe only the stored validate
                // script.
                result.add("validateScript", MigrationMcpSupport.scriptJson(validation.getScript(), null, null));

                result.add("firmBound", validation.isFirmBound());
                result.add("periodBound", validation.isPeriodBound());

                // Options that are null or of another type produce {"defaulted": true} rather than
                // a default set of values.
                result.add("options", (validation.getOptions() instanceof MigrationOptionsValidation)
                        ? optionsJson((MigrationOptionsValidation) validation.getOptions()) : optionsJson(null));
                return result;
            }
        });

        if (failure[0] != null)
            return McpToolResult.error(failure[0]);
        return McpToolResult.text(payload.toString());
    }

    /**
     * Resolves the validation addressed by either an index or a workbench page name.
     */
    static MigrationValidation findValidation(List<MigrationValidation> a_Validations, int a_Index, String a_WpName)
            throws MigrationMcpSupport.ToolFailure
    {
        // An empty or null list fails before the index is checked, so index 0 on a project with no
        // validations gets this message.
        if (a_Validations == null || a_Validations.isEmpty())
            throw new MigrationMcpSupport.ToolFailure("The open migration project has no validations.");

        // When both are given the index wins and wpName is ignored.
        if (a_Index >= 0)
        {
            // For example, with 3 validations and index 5 the message says the project has 3
            // validations (0..2).
            if (a_Index >= a_Validations.size())
                throw new MigrationMcpSupport.ToolFailure("Validation index " + a_Index
                        + " is out of range; the project has " + a_Validations.size()
                        + " validations (0.." + (a_Validations.size() - 1) + ").");
            return a_Validations.get(a_Index);
        }

        MigrationValidation match = null;
        int matchCount = 0;
        // The caller's name is reduced once: "com.quaneria.erp.deposit.wp.WPFinParty" and
        // "WPFinParty" both become "WPFinParty".
        String wanted = simpleName(a_WpName);
        for (MigrationValidation validation : a_Validations)
        {
            String wpName = validation.getWPName();
            // Validations without a name can never match and are skipped.
            if (wpName == null)
                continue;

            // Matches the exact full name, or the simple name ignoring case. For example,
            // "wpfinparty" matches "com.quaneria.erp.deposit.wp.WPFinParty".
            if (wpName.equals(a_WpName) || simpleName(wpName).equalsIgnoreCase(wanted))
            {
                // Every match is counted and only the last one is kept; it is returned only when
                // the count is exactly one. Two validations on the same page, or pages in
                // different packages that share a simple name, therefore fail as ambiguous.
                match = validation;
                matchCount++;
            }
        }

        if (matchCount == 1)
            return match;

        // Ambiguous names point the caller to index, because several validations often share one
        // page.
        if (matchCount > 1)
            throw new MigrationMcpSupport.ToolFailure("'" + a_WpName + "' matches " + matchCount
                    + " validations. Use 'index' instead - call migration_project_info to see the list.");

        throw new MigrationMcpSupport.ToolFailure("No validation found for '" + a_WpName
                + "'. Call migration_project_info to see the available validations.");
    }

    private static JsonObject optionsJson(MigrationOptionsValidation a_Options)
    {
        JsonObject result = new JsonObject();
        // Null options yield only the defaulted flag, with no logLevel, threadCount or onError
        // keys.
        if (a_Options == null)
        {
            result.add("defaulted", true);
            return result;
        }

        result.add("logLevel", a_Options.LogLevel);
        result.add("threadCount", a_Options.ThreadCount);
        result.add("onError", a_Options.OnError);
        return result;
    }

    private static String simpleName(String a_Name)
    {
        // Null and empty names both become "", so a null input name never throws here.
        if (ae.isEmpty(a_Name))
            return "";
        // Keeps the text after the last dot, so "a.b.C" gives "C" and a name without a dot is
        // returned whole.
        int dot = a_Name.lastIndexOf('.');
        return (dot >= 0) ? a_Name.substring(dot + 1) : a_Name;
    }

    private static String nonNull(String a_Value)
    {
        // Keeps every string field in the result present as an empty string when the value is
        // null.
        return (a_Value != null) ? a_Value : "";
    }
}
