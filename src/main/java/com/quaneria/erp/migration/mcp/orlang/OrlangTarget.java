package com.quaneria.erp.migration.mcp.orlang;

import com.eclipsesource.json.JsonObject;
import com.quaneria.common.customization.CustomizationEntryCollectionScript;
import com.quaneria.common.customization.CustomizationEntryMenuScript;
import com.quaneria.common.customization.WorkProductFormEventEntry;
import com.quaneria.common.customization.WorkProductFormEventModel;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.orlang.scope.l;
import com.quaneria.workbench.customization.j;
import com.quaneria.workbench.customization.k;

import java.util.List;

import org.eclipse.swt.widgets.Display;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Resolution of the tool-call target: an already-open editor (by id, record type or menu
 * extension), or a WP form event (by bean class + event). A WP event target may have no
 * customization window open.
 */
@Keep
@KeepClassMembers
public final class OrlangTarget
{

    /** Set for WP event targets (otherwise {@link #Editor} is set). */
    public Class<?> BeanClass;
    /**
     * -1 means "no event". isWpEvent requires EventType >= 0 together with a bean class.
     */
    public int EventType = -1;
    public k Window;
    public j Dialog;

    /** Set for editor targets. */
    public OrlangMcpSupport.EditorInfo Editor;

    /**
     * Instances are created only through resolve.
     */
    private OrlangTarget()
    {
    }

    public boolean isWpEvent()
    {
        return EventType >= 0 && BeanClass != null;
    }

    /**
     * Resolve the target. Explicit rules (no ambiguous guessing):
     * <ol>
     *   <li>{@code collection} given without {@code editorId}: the editor open in the customization
     *       pack's "Özel Kayıt Türleri" folder for that record type.</li>
     *   <li>{@code menu} given without {@code editorId}: the editor open in the customization pack's
     *       "Menü Uzantısı" folder for that menu id.</li>
     *   <li>{@code beanClass} or {@code event} given without {@code editorId}: a WP event target. The
     *       bean class may come from an open WP customization window (exactly one open, or the active
     *       one); event defaults to the event dialog focused for that bean. A window does NOT need to
     *       be open.</li>
     *   <li>otherwise: follow {@link OrlangMcpSupport#resolveEditor(List, String)} (by id / single open
     *       editor / focused one), failing with guidance when it cannot pick.</li>
     * </ol>
     */
    public static OrlangTarget resolve(Display display, JsonObject args) throws MigrationMcpSupport.ToolFailure
    {
        // Checks run in a fixed order. A given editorId disables the collection, menu and
        // bean/event selectors, and collection takes priority over menu, which takes priority over
        // bean/event.
        String editorId = MigrationMcpSupport.optString(args, "editorId");
        String collectionCode = MigrationMcpSupport.optString(args, "collection");
        String menuId = MigrationMcpSupport.optString(args, "menu");
        String beanName = MigrationMcpSupport.optString(args, "beanClass");
        String eventName = MigrationMcpSupport.optString(args, "event");
        // Editors are discovered once, and every lookup below uses this same snapshot.
        List<OrlangMcpSupport.EditorInfo> editors = OrlangMcpSupport.findEditors(display);
        OrlangTarget target = new OrlangTarget();

        // collection / menu: pick an existing open editor, else fail with guidance about where to open it.
        if (editorId == null && collectionCode != null)
        {
            OrlangMcpSupport.EditorInfo editor = OrlangMcpSupport.findCollectionEditor(editors, collectionCode);
            if (editor == null)
            {
                throw new MigrationMcpSupport.ToolFailure("No editor is open for record type '" + collectionCode
                        + "': open Uyarlama Paketleri -> the default pack -> Özel Kayıt Türleri -> " + collectionCode
                        + " (or add it there), then retry. To define a record type without the client, use the "
                        + "server tool defineCollection.");
            }
            target.Editor = editor;
            return target;
        }
        if (editorId == null && menuId != null)
        {
            OrlangMcpSupport.EditorInfo editor = OrlangMcpSupport.findMenuEditor(editors, menuId);
            if (editor == null)
            {
                throw new MigrationMcpSupport.ToolFailure("No editor is open for menu extension '" + menuId
                        + "': open Uyarlama Paketleri -> a pack -> Menü Uzantısı -> " + menuId
                        + " (or add it there), then retry.");
            }
            target.Editor = editor;
            return target;
        }

        if (editorId == null && (beanName != null || eventName != null))
        {
            // With no beanClass given, this returns null and the window is picked by focus. In
            // that case, several open windows with none active fail here even when an event was
            // given.
            Class<?> beanClass = OrlangMcpSupport.resolveBeanClass(beanName);
            k window = OrlangMcpSupport.resolveWpWindow(display, beanClass);
            // An open window supplies the bean class only when none was named.
            if (beanClass == null && window != null)
            {
                beanClass = window.a();
            }
            if (beanClass == null)
            {
                throw new MigrationMcpSupport.ToolFailure("Pass 'beanClass' (e.g. 'FinParty' or its canonical name): "
                        + "no WP customization window is open to take it from.");
            }
            int eventType;
            if (eventName != null)
            {
                eventType = OrlangMcpSupport.parseEvent(eventName);
            }
            else
            {
                // Without an event, only an event dialog for this bean in the active shell can
                // supply one; the first match is used.
                j focusedDialog = focusedWpDialog(editors, beanClass);
                if (focusedDialog == null)
                {
                    throw new MigrationMcpSupport.ToolFailure("Pass 'event' (e.g. 'onPropertyChange').");
                }
                eventType = focusedDialog.c().getType();
            }
            target.BeanClass = beanClass;
            target.EventType = eventType;
            target.Window = window;
            target.Dialog = OrlangMcpSupport.findEventDialog(editors, beanClass, eventType); // null when closed
            return target;
        }

        OrlangMcpSupport.EditorInfo editor = OrlangMcpSupport.resolveEditor(editors, editorId);
        // Migration mapping editors are refused here, so this tool set never edits them.
        if (OrlangMcpSupport.KIND_MIGRATION_MAPPING.equals(editor.Kind))
        {
            throw new MigrationMcpSupport.ToolFailure("That editor belongs to a migration mapping; use the "
                    + "migration_* tools (migration_get_mapping / migration_set_mapping / migration_compile_scripts) for it.");
        }
        // An editor hosted in an event dialog becomes a WP event target. Reads, writes and
        // compiles then go through the dialog and window paths.
        if (editor.WpDialog != null)
        {
            target.BeanClass = editor.WpDialog.d();
            target.EventType = editor.WpDialog.c().getType();
            target.Dialog = editor.WpDialog;
            // Null when no customization window for this bean is open.
            target.Window = OrlangMcpSupport.resolveWpWindow(display, target.BeanClass);
        }
        target.Editor = editor;
        return target;
    }

    /** The event dialog for the bean class that sits in the active shell, or null. */
    private static j focusedWpDialog(List<OrlangMcpSupport.EditorInfo> editors, Class<?> beanClass)
    {
        for (OrlangMcpSupport.EditorInfo editor : editors)
        {
            if (editor.WpDialog != null && editor.WpDialog.d() == beanClass && editor.InActiveShell)
            {
                return editor.WpDialog;
            }
        }
        return null;
    }

    /** The scope to compile/analyze against: the open editor's environment or a materialized one. */
    public l environment()
    {
        // Prefers the open dialog's environment. Otherwise one is built from a template entry, so
        // compiling works without any window open.
        if (isWpEvent())
        {
            if (Dialog != null && Dialog.b() != null && Dialog.b().k() != null)
            {
                return Dialog.b().k();
            }
            return OrlangMcpSupport.createWpEventEnvironment(BeanClass, EventType);
        }
        return Editor != null ? Editor.Editor.k() : null;
    }

    /**
     * Current script text of the target: open dialog, open window, or the editor; null for a WP event
     * with no window open or no event entry.
     */
    public String readScript()
    {
        // An open dialog's text takes precedence over the window's entry for the same event.
        if (Dialog != null && Dialog.b() != null)
        {
            return Dialog.b().c();
        }
        if (isWpEvent())
        {
            if (Window == null)
            {
                return null;
            }
            // Null when the window's model has no entry for this event type.
            WorkProductFormEventEntry entry = Window.d().a(EventType);
            return entry != null ? entry.getScriptCode() : null;
        }
        // Reached only for editor targets, for which resolve always sets Editor.
        return Editor.Editor.c();
    }

    /** Where the target currently lives, for reporting. */
    public String location()
    {
        // One of "eventDialog", "customizationWindow", "none" or "editor".
        if (Dialog != null)
        {
            return "eventDialog";
        }
        if (isWpEvent())
        {
            return Window != null ? "customizationWindow" : "none";
        }
        return "editor";
    }

    /**
     * Null when no customization window is open for the target.
     */
    public WorkProductFormEventModel snapshotModel()
    {
        return Window != null ? Window.d() : null;
    }

    /** Human-readable identity of the target for read results. */
    public JsonObject describe()
    {
        JsonObject info = new JsonObject();
        // Editor targets inside an event dialog also take this branch. They are described by bean
        // and event, not by editorId.
        if (isWpEvent())
        {
            info.add("kind", OrlangMcpSupport.KIND_WP_FORM_EVENT);
            info.add("beanClass", BeanClass.getName());
            info.add("event", OrlangMcpSupport.eventMethodName(EventType));
            info.add("eventCode", EventType);
            info.add("windowOpen", Window != null);
            info.add("eventDialogOpen", Dialog != null);
        }
        else if (Editor != null)
        {
            info.add("kind", Editor.Kind);
            info.add("editorId", Editor.Id);
            MigrationMcpSupport.addIfSet(info, "title", Editor.Title);
            MigrationMcpSupport.addIfSet(info, "hostClass", Editor.HostClass);
            info.add("expression", Editor.Editor.l());
            if (Editor.CollectionDialog != null)
            {
                MigrationMcpSupport.addIfSet(info, "collection", Editor.CollectionDialog.h() != null
                        ? ((CustomizationEntryCollectionScript) Editor.CollectionDialog.h()).Code : null);
                info.add("scope", "onDefineSchema(ctx): ctx.collection(code) returns the ExtSchemaBuilder; "
                        + "Save runs it on the server");
            }
            if (Editor.MenuDialog != null)
            {
                MigrationMcpSupport.addIfSet(info, "menu", Editor.MenuDialog.h() != null
                        ? ((CustomizationEntryMenuScript) Editor.MenuDialog.h()).Code : null);
                info.add("scope", "onBuildMenu(ctx): ctx.module(id, caption[, icon]) / ctx.in(existingId) "
                        + "return an ExtMenuFolder; folder(id, caption), node(id, caption).opensCollection(code) | "
                        + "opensWp(typeof(Bean)) | opensWebApp(code); list leaves chain .filter(field, value | [list]) / "
                        + ".filter(field, op, value) / .initial(field, value); OK runs it on the server, "
                        + "the menu shows after Reload Customizations");
            }
        }
        // Always added, for both WP event and editor targets.
        info.add("location", location());
        return info;
    }
}
