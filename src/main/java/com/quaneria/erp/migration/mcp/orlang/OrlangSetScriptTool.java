/*
 * Replaces the whole text of one resolved Orlang script target and reports where it wrote. call
 * requires a 'script' argument, then runs one synchronous task on the SWT thread that resolves the
 * target through OrlangMcpSupport.resolveTarget, picks a destination and builds the JSON result
 * from OrlangTarget.describe. The destination is the open event dialog first, then the WP
 * customization window's event list, then the plain editor. targetSchema builds the input schema
 * from the target-selection arguments plus an optional script property.
 */
package com.quaneria.erp.migration.mcp.orlang;

import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.orlang.base.ScriptEditorComposite;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import org.eclipse.swt.custom.StyledText;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * MCP tool that replaces the whole text of one open Orlang script. Nothing is saved: the user
 * confirms or saves in the client.
 */
@Keep
@KeepClassMembers
public class OrlangSetScriptTool implements McpTool
{

    @Override
    public String getName()
    {
        return "orlang_set_script";
    }

    @Override
    public String getDescription()
    {
        return "Replace the whole text of one Orlang script (sent verbatim) in what is open in the "
                + "client: the event dialog of a WP form event when it is open (the user sees the text "
                + "and confirms with OK), otherwise the open WP customization window's event list "
                + "(as if edited there; the window shows it as modified), or any other open Orlang "
                + "editor (editorId). Nothing is saved - the user presses Save in the customization "
                + "window, which also compiles. An empty 'script' clears the event. Call orlang_compile afterwards.";
    }

    @Override
    public JsonObject getInputSchema()
    {
        // Passing a non-null description is what adds the 'script' property; targetSchema with
        // null leaves only the target-selection keys.
        return targetSchema("The complete new script text (the function body for WP events).");
    }

    static JsonObject targetSchema(String scriptDescription)
    {
        JsonObject properties = new JsonObject();
        // These keys match what OrlangTarget.resolve reads; without editorId, collection is tried
        // before menu, and both before beanClass/event.
        properties.add("editorId", OrlangContextTool.prop("string", "Editor from orlang_focus. Omit for the focused one."));
        properties.add("beanClass", OrlangContextTool.prop("string", "WP customization bean, e.g. 'FinParty'."));
        properties.add("event", OrlangContextTool.prop("string", "WP form event, e.g. 'onPropertyChange' or its code."));
        properties.add("collection", OrlangContextTool.prop("string",
                "Record type code (e.g. 'arac'): its onDefineSchema script open in the customization pack's Özel Kayıt Türleri folder."));
        properties.add("menu", OrlangContextTool.prop("string",
                "Menu extension id (e.g. 'filo'): its onBuildMenu script open in the customization pack's Menü Uzantısı folder."));
        if (scriptDescription != null)
        {
            properties.add("script", OrlangContextTool.prop("string", scriptDescription));
        }
        JsonObject schema = new JsonObject();
        schema.add("type", "object");
        schema.add("properties", properties);
        // Declares that keys outside the listed properties are not accepted.
        schema.add("additionalProperties", false);
        return schema;
    }

    @Override
    public McpToolResult call(JsonObject args) throws Exception
    {
        // Checks presence, not content, so an empty string passes and clears the target.
        if (!MigrationMcpSupport.hasArg(args, "script"))
        {
            return McpToolResult.error("Provide 'script' (an empty string clears it).");
        }
        final String newScript = MigrationMcpSupport.rawString(args, "script");
        // A null from rawString is treated like an empty string, so it also clears the target and
        // is reported as cleared.
        final String script = newScript != null ? newScript : "";
        // The anonymous task can only return the result, so a failure message leaves it through
        // this one-element array; when it is set, the task returned null.
        final String[] error = new String[1];

        JsonObject result = SwtUi.sync(new SwtUi.Task<JsonObject>()
        {
            @Override
            public JsonObject run()
            {
                OrlangTarget t;
                try
                {
                    // Resolution walks shells and widgets, so it must run here on the UI thread
                    // rather than before sync.
                    t = OrlangMcpSupport.resolveTarget(args);
                }
                catch (MigrationMcpSupport.ToolFailure f)
                {
                    error[0] = f.getMessage();
                    return null;
                }
                String writtenTo;
                // An open dialog wins even for WP event targets, so the user sees the new text
                // there and confirms with OK. An editorId that points at an event dialog lands
                // here as well.
                if (t.Dialog != null && t.Dialog.b() != null)
                {
                    replaceText(t.Dialog.b(), script);
                    writtenTo = "eventDialog";
                }
                else if (t.isWpEvent() && t.Window == null)
                {
                    error[0] = "Neither a WP customization window nor an event dialog is open for "
                            + t.BeanClass.getName() + " " + OrlangMcpSupport.eventMethodName(t.EventType)
                            + ": ask the user to open the bean's customization window or the event dialog.";
                    return null;
                }
                else if (t.isWpEvent())
                {
                    // Writes into the window's event list only; the window marks it modified and
                    // saving stays with the user.
                    t.Window.setEventScript(t.EventType, script);
                    writtenTo = "customizationWindow";
                }
                else
                {
                    // Only editor targets reach this branch, so Editor is set here.
                    replaceText(t.Editor.Editor, script);
                    writtenTo = "editor";
                }
                JsonObject written = t.describe();
                written.add("writtenTo", writtenTo);
                // Length is the Java string length of the written text, for example 0 when the
                // event was cleared.
                written.add("length", script.length());
                if (script.isEmpty())
                {
                    written.add("cleared", true);
                }
                written.add("note", "Not saved; call orlang_compile; the user confirms with OK / Save.");
                return written;
            }
        });
        // The error is checked first because result is null on every failure path.
        if (error[0] != null)
        {
            return McpToolResult.error(error[0]);
        }
        return McpToolResult.text(result.toString());
    }

    /**
     * Replace the editor's text. Prefer the StyledText, resetting the caret to the start;
     * fall back to the editor's own setter.
     */
    static void replaceText(ScriptEditorComposite editor, String newText)
    {
        // Uses the StyledText returned by f() when it exists and is not disposed; otherwise the
        // editor's own a(String) is used, which leaves the caret alone.
        StyledText text = editor.f();
        if (text != null && !text.isDisposed())
        {
            text.setText(newText);
            text.setCaretOffset(0);
            return;
        }
        // no usable StyledText: set the text through the editor
        editor.a(newText);
    }
}
