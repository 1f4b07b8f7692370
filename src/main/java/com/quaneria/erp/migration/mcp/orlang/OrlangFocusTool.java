/*
 * Implements the orlang_focus tool, which takes no arguments and works inside a SwtUi.sync task.
 * It lists the Orlang editors and WP customization windows that OrlangMcpSupport finds on the
 * current display. Each editor is reported with its id, kind, title and a focused flag. Each
 * window is reported with its bean class name and the events whose script code is non-empty.
 * Finally it reports which target the other tools would use when no editorId is given, or the
 * reason none can be resolved.
 */
package com.quaneria.erp.migration.mcp.orlang;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.string.ae;
import com.quaneria.common.customization.WorkProductFormEventEntry;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;
import com.quaneria.workbench.customization.k;

import org.eclipse.swt.widgets.Display;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Report which Orlang script editors are open in the client and which of them the
 * {@code orlang_*} tools act on by default (the focused one). The {@code editorId} values
 * here are what the other tools accept to target a specific editor explicitly.
 */
@Keep
@KeepClassMembers
public class OrlangFocusTool implements McpTool {

	@Override
	public String getName() {
		return "orlang_focus";
	}

	@Override
	public String getDescription() {
		return "List the Orlang script editors open in the Orkestra client (each with an 'editorId', "
				+ "kind, title and whether it is focused) and the open WP form customization windows "
				+ "(bean class plus which events have a script). Also reports which editor the other "
				+ "orlang_* tools resolve to when no 'editorId' is given. Call this first. Kinds: "
				+ "'wpFormEvent' (one event of a WP customization, e.g. FinParty onPropertyChange; "
				+ "address it with beanClass+event), 'generic' (any other Orlang editor, e.g. a query "
				+ "parameter script; address it with editorId), 'migrationMapping' (use the migration_* tools "
				+ "instead). Workflow: orlang_context -> orlang_set_script -> orlang_compile, "
				+ "repeat until clean; the user saves.";
	}

	@Override
	public JsonObject getInputSchema() {
		// The schema declares no properties and forbids extra ones.
		JsonObject schema = new JsonObject();
		schema.add("type", "object");
		schema.add("properties", new JsonObject());
		schema.add("additionalProperties", false);
		return schema;
	}

	@Override
	public McpToolResult call(JsonObject arguments) throws Exception {
		// The work runs inside SwtUi.sync because Display.getCurrent() returns a display only on a
		// thread that owns one.
		JsonObject out = SwtUi.sync(new SwtUi.Task<JsonObject>() {
			@Override
			public JsonObject run() {
				JsonObject o = new JsonObject();
				JsonArray editors = new JsonArray();
				JsonObject focused = null;
				for (OrlangMcpSupport.EditorInfo e : OrlangMcpSupport.findEditors(Display.getCurrent())) {
					JsonObject ed = new JsonObject();
					MigrationMcpSupport.addIfSet(ed, "editorId", e.Id);
					ed.add("kind", e.Kind);
					ed.add("title", e.Title);
					// Focused means in the active shell and visible, the rule resolveEditor uses.
					ed.add("focused", e.InActiveShell && e.Visible);
					editors.add(ed);
					// If several editors are in the active shell and visible, the last one in
					// findEditors order becomes focused.
					if (e.InActiveShell && e.Visible)
						focused = ed;
				}
				o.add("editors", editors);

				JsonArray wp = new JsonArray();
				for (k w : OrlangMcpSupport.findWpWindows(Display.getCurrent())) {
					JsonObject win = new JsonObject();
					win.add("beanClass", w.a().getName());
					win.add("events", scriptedEvents(w));
					wp.add(win);
				}
				o.add("wpCustomizations", wp);

				try {
					OrlangTarget target = OrlangMcpSupport.resolveTarget(arguments);
					// A focused editor's JSON takes precedence over target.describe(), but only
					// when resolveTarget succeeds; a failure reports defaultResolvable false with
					// the resolver's message even if an editor is focused.
					o.add("default", focused != null ? focused : target.describe());
					o.add("defaultResolvable", true);
				} catch (Exception unresolved) {
					o.add("defaultResolvable", false);
					o.add("defaultError", unresolved.getMessage());
				}
				return o;
			}
		});
		// The collected object is returned serialized as plain text.
		return McpToolResult.text(out.toString());
	}

	/** The method names of the window's events that have a script. */
	private static JsonArray scriptedEvents(k window) {
		JsonArray events = new JsonArray();
		for (WorkProductFormEventEntry entry : window.d()) {
			// Only entries with non-empty script code contribute their c() value.
			if (!ae.isEmpty(entry.getScriptCode()))
				events.add(entry.c());
		}
		return events;
	}
}
