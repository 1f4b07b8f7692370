/*
 * Reports which project window and mapping editor dialog the migration tools currently act on,
 * without changing anything. call looks up the list of project windows, the resolved window and
 * the mapping dialog through MigrationMcpTarget. It then reads their state inside one SwtUi.sync
 * task and builds a JSON summary. The summary covers the resolved project, a window count, the
 * names of every window when there are several, and the open editor. writesRouteTo and note then
 * tell the caller whether mapping reads and writes go to the dialog or to the project model.
 */
package com.quaneria.erp.migration.mcp;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.quaneria.erp.migration.model.MigrationProject;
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
public class MigrationFocusTool implements McpTool
{
    @Override
    public String getName()
    {
        return "migration_focus";
    }

    @Override
    public String getDescription()
    {
        return "Report which migration UI the migration_* tools are currently bound to in the Orkestra "
                + "desktop client: the resolved project window (and every open one, if several), plus the "
                + "mapping editor dialog if one is open. Takes no arguments. "
                + "Call this first, and whenever another migration tool reports that no target is available. "
                + "IMPORTANT: while a mapping editor dialog is open it - not the project model - holds the "
                + "live SQL and script text, so mapping reads and writes are routed to it. The dialog is "
                + "modal and cannot be opened by a tool; ask the user to open the mapping you want to work on.";
    }

    @Override
    public JsonObject getInputSchema()
    {
        // An empty properties object together with additionalProperties false declares that the
        // tool takes no arguments; a_Args is never read.
        JsonObject schema = new JsonObject();
        schema.add("type", "object");
        schema.add("properties", new JsonObject());
        schema.add("additionalProperties", false);
        return schema;
    }

    @Override
    public McpToolResult call(JsonObject a_Args) throws Exception
    {
        // The three lookups happen once, before the UI task, and the task only reads the captured
        // results.
        final List<MigrationProjectWindow> projectWindows = MigrationMcpTarget.getProjectWindows();
        final MigrationProjectWindow projectWindow = MigrationMcpTarget.resolveProjectWindow();
        final MigrationMappingDialog editorDialog = MigrationMcpTarget.getMappingDialog();

        JsonObject payload = (JsonObject) SwtUi.sync(new SwtUi.Task()
        {
            @Override
            public JsonObject run()
            {
                JsonObject result = new JsonObject();

                // A disposed window counts as closed; "project" is set to JSON null, not dropped,
                // when there is no live window or no loaded project.
                result.add("projectWindowOpen", projectWindow != null && !projectWindow.isDisposed());
                if (projectWindow != null && !projectWindow.isDisposed() && projectWindow.getProject() != null)
                {
                    JsonObject project = new JsonObject();
                    MigrationProject model = projectWindow.getProject();
                    // nonNull turns missing project fields into empty strings so every key is
                    // always a string.
                    project.add("name", nonNull(model.ProjectName));
                    project.add("sourceDb", nonNull(model.SourceDbName));
                    project.add("connection", nonNull(model.DbConnectionPath));
                    result.add("project", project);
                }
                else
                {
                    result.add("project", JsonValue.NULL);
                }

                result.add("projectWindowCount", projectWindows.size());

                // Several project windows are open: list every one of them.
                if (projectWindows.size() > 1)
                {
                    JsonArray windows = new JsonArray();
                    for (MigrationProjectWindow window : projectWindows)
                        windows.add(nonNull(window.getProject() != null ? window.getProject().ProjectName : null));
                    result.add("openProjectWindows", windows);
                }

                // The dialog is looked up independently of the project window, so it is reported
                // even when no project window resolved.
                result.add("mappingEditorOpen", editorDialog != null && !editorDialog.isDisposed());
                if (editorDialog != null && !editorDialog.isDisposed())
                {
                    JsonObject editor = new JsonObject();
                    editor.add("wpName", nonNull(editorDialog.getEditingWPName()));
                    editor.add("isCreatingNewMapping", editorDialog.isCreatingNewMapping());
                    result.add("mapping", editor);
                    // The routing label depends only on whether a live dialog exists:
                    // "mapping-editor-dialog" here, "project-model" otherwise.
                    result.add("writesRouteTo", "mapping-editor-dialog");
                    result.add("note", "The mapping editor dialog is open; mapping reads return its working copy "
                            + "and mapping changes are applied to it. This is the instance the tools act on. "
                            + "The dialog is modal, so the user needs it closed before doing their own work in it.");
                }
                else
                {
                    result.add("writesRouteTo", "project-model");
                }
                return result;
            }

            // Declared inside the task so the anonymous class has its own null-to-empty helper.
            private String nonNull(String a_Value)
            {
                return (a_Value != null) ? a_Value : "";
            }
        });

        return McpToolResult.text(payload.toString());
    }
}
