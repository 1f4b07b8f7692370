package com.quaneria.erp.migration.mcp.orlang;

import com.eclipsesource.json.JsonObject;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Read the current Orlang script text from one open editor, identified by the same
 * target addressing as {@code orlang_set_script} (omit {@code editorId} for the focused
 * one). This reads what is in the editor right now, including unsaved edits.
 */
@Keep
@KeepClassMembers
public class OrlangGetScriptTool implements McpTool {

	@Override
	public String getName() {
		return "orlang_get_script";
	}

	@Override
	public String getDescription() {
		return "Return the current text of one Orlang script, including unsaved edits: an open editor "
				+ "(editorId, or the focused one) or a WP form event (beanClass + event), read from its "
				+ "event dialog when open, otherwise from the open customization window.";
	}

	@Override
	public JsonObject getInputSchema() {
		// Shares the target schema with orlang_set_script, so both tools accept the same
		// addressing.
		return OrlangSetScriptTool.targetSchema(null);
	}

	@Override
	public McpToolResult call(JsonObject arguments) throws Exception {
		// The array carries the error message out of the anonymous task, since captured locals
		// must be effectively final.
		final String[] err = new String[1];
		JsonObject out = SwtUi.sync(new SwtUi.Task<JsonObject>() {
			@Override
			public JsonObject run() {
				OrlangTarget target;
				// An unresolvable target becomes an error result with the resolver's reason.
				try {
					target = OrlangMcpSupport.resolveTarget(arguments);
				} catch (MigrationMcpSupport.ToolFailure unresolved) {
					err[0] = unresolved.getMessage();
					return null;
				}
				return source(target);
			}
		});
		if (err[0] != null)
			return McpToolResult.error(err[0]);
		return McpToolResult.text(out.toString());
	}

	/** The target's description with its current text, or a note when nothing open holds it. */
	private static JsonObject source(OrlangTarget target) {
		JsonObject source = target.describe();
		String script = target.readScript();
		if (script != null)
			source.add("script", script);
		else
			source.add("scriptNote", "Nothing is open for this event, so its current text is not available: "
					+ "open its WP customization window or event dialog.");
		return source;
	}
}
