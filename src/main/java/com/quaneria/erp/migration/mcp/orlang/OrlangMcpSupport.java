package com.quaneria.erp.migration.mcp.orlang;

import com.quaneria.base.model.a;
import com.quaneria.base.string.ae;
import com.quaneria.common.customization.CustomizationEntryCollectionScript;
import com.quaneria.common.customization.CustomizationEntryMenuScript;
import com.quaneria.common.customization.WorkProductFormEventEntry;
import com.quaneria.common.customization.WorkProductFormEventModel;
import com.quaneria.common.customization.compiler.d;
import com.quaneria.common.customization.g;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.erp.migration.ui.MigrationMappingDialog;
import com.quaneria.orlang.base.ScriptEditorComposite;
import com.quaneria.workbench.customization.j;
import com.quaneria.workbench.customization.k;
import com.quaneria.workbench.customization.n;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Editor discovery, resolution and scope construction for the client-side MCP Orlang tools.
 * An {@link EditorInfo} snapshot (editor composite + host shell + kind) is taken per open editor
 * on the SWT thread.
 */
@Keep
@KeepClassMembers
public final class OrlangMcpSupport
{

    /**
     * Holds only static helpers and constants, so it is never instantiated.
     */
    private OrlangMcpSupport()
    {
    }

    /** What kind of script an open editor is. */
    public static final String KIND_MIGRATION_MAPPING = "migrationMapping";
    /**
     * These kind strings reach clients unchanged as the "kind" field in target descriptions, so
     * renaming one changes what callers see.
     */
    public static final String KIND_WP_FORM_EVENT = "wpFormEvent";
    public static final String KIND_COLLECTION_SCRIPT = "collectionScript";
    public static final String KIND_MENU_SCRIPT = "menuScript";
    public static final String KIND_GENERIC = "generic";

    /**
     * Find the open collection-script editor (onDefineSchema) for a record-type code.
     */
    public static EditorInfo findCollectionEditor(List<EditorInfo> editors, String collectionLookupCode)
    {
        // Returns the first match in discovery order. Editors without a collection dialog or entry
        // are skipped, and a null code matches nothing because equalsIgnoreCase(null) is false.
        for (EditorInfo editor : editors)
        {
            // The dialog's entry can be absent, so it is checked before the cast and the read of
            // Code.
            if (editor.CollectionDialog == null || editor.CollectionDialog.h() == null)
            {
                continue;
            }
            if (((CustomizationEntryCollectionScript) editor.CollectionDialog.h()).Code
                    .equalsIgnoreCase(collectionLookupCode))
            {
                return editor;
            }
        }
        return null;
    }

    /**
     * Same rules as findCollectionEditor: first case-insensitive match on the menu entry's Code,
     * or null when none matches.
     */
    public static EditorInfo findMenuEditor(List<EditorInfo> editors, String menuLookupCode)
    {
        for (EditorInfo editor : editors)
        {
            if (editor.MenuDialog == null || editor.MenuDialog.h() == null)
            {
                continue;
            }
            if (((CustomizationEntryMenuScript) editor.MenuDialog.h()).Code
                    .equalsIgnoreCase(menuLookupCode))
            {
                return editor;
            }
        }
        return null;
    }

    @Keep
    @KeepClassMembers
    public static final class EditorInfo
    {
        /**
         * All fields are captured once by findEditors. Visible and InActiveShell do not follow
         * later focus or visibility changes.
         */
        public ScriptEditorComposite Editor;
        public Shell Shell;
        public String Id;
        public String Kind;
        public String HostClass;
        public String Title;
        public boolean Visible;
        public boolean InActiveShell;
        /** Set for {@link #KIND_WP_FORM_EVENT} editors: the hosting event dialog. */
        public j WpDialog;
        /** Set for {@link #KIND_COLLECTION_SCRIPT} editors: the hosting collection-script dialog. */
        public com.quaneria.workbench.customization.l CollectionDialog;
        /** Set for {@link #KIND_MENU_SCRIPT} editors: the hosting menu-script dialog. */
        public n MenuDialog;
    }

    // ---- discovery

    /** Walk every open shell and collect ScriptEditorComposite widgets, in a stable order. */
    public static List<EditorInfo> findEditors(Display display)
    {
        // Order follows display.getShells() and then a depth-first walk of children. First-match
        // lookups and the single-editor rule depend on this order.
        List<EditorInfo> all = new ArrayList<>();
        // The active shell is read once so every editor in this pass is compared against the same
        // shell.
        Shell activeShell = display.getActiveShell();
        for (Shell shell : display.getShells())
        {
            // Disposed shells are skipped, because querying a disposed SWT widget throws.
            if (shell.isDisposed())
            {
                continue;
            }
            List<ScriptEditorComposite> editors = new ArrayList<>();
            collectEditors(shell, editors);
            for (ScriptEditorComposite editor : editors)
            {
                EditorInfo info = new EditorInfo();
                info.Editor = editor;
                info.Shell = shell;
                info.Id = idOf(editor);
                info.Title = shell.getText();
                info.Visible = editor.isVisible();
                info.InActiveShell = shell == activeShell;

                // Kind and dialog come from the host shell's data, not from the editor. Every
                // editor in one shell therefore gets the same kind and the same dialog reference.
                Object data = shell.getData();
                info.HostClass = data != null ? data.getClass().getName() : null;
                // The first matching type wins.
                if (data instanceof j)
                {
                    info.Kind = KIND_WP_FORM_EVENT;
                    info.WpDialog = (j) data;
                }
                else if (data instanceof MigrationMappingDialog)
                {
                    info.Kind = KIND_MIGRATION_MAPPING;
                }
                else if (data instanceof com.quaneria.workbench.customization.l)
                {
                    info.Kind = KIND_COLLECTION_SCRIPT;
                    info.CollectionDialog = (com.quaneria.workbench.customization.l) data;
                }
                else if (data instanceof n)
                {
                    info.Kind = KIND_MENU_SCRIPT;
                    info.MenuDialog = (n) data;
                }
                else
                {
                    info.Kind = KIND_GENERIC;
                }
                all.add(info);
            }
        }
        return all;
    }

    /**
     * Depth-first over children. The walk does not descend into a ScriptEditorComposite, so an
     * editor nested inside another editor is never listed.
     */
    private static void collectEditors(Composite parent, List<ScriptEditorComposite> out)
    {
        for (Control child : parent.getChildren())
        {
            // A disposed child is skipped together with its whole subtree.
            if (child.isDisposed())
            {
                continue;
            }
            if (child instanceof ScriptEditorComposite)
            {
                out.add((ScriptEditorComposite) child);
            }
            else if (child instanceof Composite)
            {
                collectEditors((Composite) child, out);
            }
        }
    }

    /** All open WP customization windows. */
    public static List<k> findWpWindows(Display display)
    {
        // Only shells whose data object is the window type are kept, in getShells() order.
        List<k> all = new ArrayList<>();
        for (Shell shell : display.getShells())
        {
            if (!shell.isDisposed() && shell.getData() instanceof k)
            {
                all.add((k) shell.getData());
            }
        }
        return all;
    }

    /** Hex of the identity hash: a passive id clients display and pass back to select a target. */
    public static String idOf(Object editor)
    {
        // Identity hashes can collide. On a clash, resolveEditor returns the first editor in
        // discovery order. The id is lower-case hex, and lookups compare it case-insensitively.
        return Integer.toHexString(System.identityHashCode(editor));
    }

    // ---- resolution

    /**
     * Resolve which editor a tool call targets, following the same rules everywhere:
     * by id; else if exactly one editor is open, that one; else the one in the active shell
     * and visible; else fail so the caller can pass editorId.
     */
    public static EditorInfo resolveEditor(List<EditorInfo> editors, String editorId) throws MigrationMcpSupport.ToolFailure
    {
        // Checked first so the caller gets the "nothing open" guidance rather than an unknown-id
        // message.
        if (editors.isEmpty())
        {
            throw new MigrationMcpSupport.ToolFailure("No Orlang script editor is open in the Orkestra client. "
                    + "Ask the user to open the script (e.g. a WP customization event, a query's parameter script), "
                    + "or pass 'beanClass' + 'event' to work with a WP customization window.");
        }
        // A given id always wins, even with one editor open. An unknown id fails instead of
        // falling back to the focus rules.
        if (!ae.isEmpty(editorId))
        {
            for (EditorInfo editor : editors)
            {
                if (editorId.equalsIgnoreCase(editor.Id))
                {
                    return editor;
                }
            }
            throw new MigrationMcpSupport.ToolFailure("No open Orlang editor has id '" + editorId
                    + "'. Call orlang_focus for the current list.");
        }
        // With one editor open, it is chosen whatever its visibility or focus.
        if (editors.size() == 1)
        {
            return editors.get(0);
        }
        // A candidate must be both in the active shell and visible. Two such editors in the same
        // shell count as ambiguous and end in the failure below.
        List<EditorInfo> focusedShell = new ArrayList<>();
        for (EditorInfo editor : editors)
        {
            if (editor.InActiveShell && editor.Visible)
            {
                focusedShell.add(editor);
            }
        }
        if (focusedShell.size() == 1)
        {
            return focusedShell.get(0);
        }
        throw new MigrationMcpSupport.ToolFailure(editors.size() + " Orlang editors are open and none is clearly "
                + "focused. Call orlang_focus and pass the 'editorId' you want.");
    }

    /**
     * Resolve the WP customization window a tool call targets: by bean class when given, else the
     * single open one, else the one in the active shell, else fail.
     * Returns null when no window matches the requested bean class, or none is open.
     */
    public static k resolveWpWindow(Display display, Class<?> beanClass) throws MigrationMcpSupport.ToolFailure
    {
        // With a bean class, there is no focus fallback: a miss returns null rather than failing.
        // Classes are compared by identity.
        List<k> windows = findWpWindows(display);
        if (beanClass != null)
        {
            for (k window : windows)
            {
                if (window.a() == beanClass)
                {
                    return window;
                }
            }
            return null;
        }
        if (windows.isEmpty())
        {
            return null;
        }
        if (windows.size() == 1)
        {
            return windows.get(0);
        }
        // The active shell may be null when the client has no focus. isSameOrAncestor then matches
        // nothing and the call fails.
        Shell activeShell = display.getActiveShell();
        for (k window : windows)
        {
            // Also matches when the active shell is a child of the window's shell, such as a
            // dialog opened from it.
            if (isSameOrAncestor(window.getShell(), activeShell))
            {
                return window;
            }
        }
        throw new MigrationMcpSupport.ToolFailure(windows.size() + " WP customization windows are open; "
                + "pass 'beanClass' to pick one.");
    }

    /** Open event dialog for a bean class + event type. */
    public static j findEventDialog(List<EditorInfo> editors, Class<?> beanClass, int eventType)
    {
        for (EditorInfo editor : editors)
        {
            // c() is checked for null before getType() is read.
            if (editor.WpDialog != null && editor.WpDialog.d() == beanClass
                    && editor.WpDialog.c() != null && editor.WpDialog.c().getType() == eventType)
            {
                return editor.WpDialog;
            }
        }
        return null;
    }

    /**
     * Walks getParent() upward from the active shell until null or a disposed node. A null active
     * shell returns false immediately.
     */
    private static boolean isSameOrAncestor(Shell candidate, Shell active)
    {
        // match by shell or by the active shell being a descendant of the candidate
        for (Composite node = active; node != null && !node.isDisposed(); node = node.getParent())
        {
            if (node == candidate)
            {
                return true;
            }
        }
        return false;
    }

    // ---- entity + event resolution

    /**
     * Resolve an entity by canonical name, or by a simple (un-packaged) class name matched
     * case-insensitively against the registered entities. Fails when the simple name is ambiguous.
     */
    public static Class<?> resolveBeanClass(String nameOrSimpleName) throws MigrationMcpSupport.ToolFailure
    {
        // An empty name returns null instead of failing, so callers can take the bean class from
        // an open window.
        if (ae.isEmpty(nameOrSimpleName))
        {
            return null;
        }
        // A dot after the first character marks a canonical name. A leading dot, as in ".Foo",
        // falls through to simple-name matching.
        if (nameOrSimpleName.indexOf('.') > 0)
        {
            Class<?> exact = a.c(nameOrSimpleName);
            if (exact == null)
            {
                throw new MigrationMcpSupport.ToolFailure("Unknown bean class '" + nameOrSimpleName + "'.");
            }
            return exact;
        }
        List<Class<?>> hits = new ArrayList<>();
        // A null registry or null entries simply produce no hits, which leads to the "no
        // registered entity" failure.
        Class<?>[] all = a.a();
        if (all != null)
        {
            for (Class<?> entry : all)
            {
                if (entry != null && entry.getSimpleName().equalsIgnoreCase(nameOrSimpleName))
                {
                    hits.add(entry);
                }
            }
        }
        // Exactly one hit is returned. Zero hits and several hits fail with different guidance;
        // the latter lists every canonical name.
        if (hits.size() == 1)
        {
            return hits.get(0);
        }
        if (hits.isEmpty())
        {
            throw new MigrationMcpSupport.ToolFailure("No registered entity class is named '" + nameOrSimpleName
                    + "'. Pass the canonical name.");
        }
        StringBuilder message = new StringBuilder("'").append(nameOrSimpleName).append("' is ambiguous; pass one of: ");
        for (int i = 0; i < hits.size(); i++)
        {
            if (i > 0)
            {
                message.append(", ");
            }
            message.append(hits.get(i).getName());
        }
        throw new MigrationMcpSupport.ToolFailure(message.toString());
    }

    /** Parse a WP form event by numeric type, or by case-insensitive method name with or without "on". */
    public static int parseEvent(String eventText) throws MigrationMcpSupport.ToolFailure
    {
        if (ae.isEmpty(eventText))
        {
            throw new MigrationMcpSupport.ToolFailure("Provide 'event'.");
        }
        String text = eventText.trim();
        try
        {
            // A number is accepted only if it appears in ALL_EVENTS. Any other number falls
            // through to name matching and ends in the "Unknown event" failure.
            int code = Integer.parseInt(text);
            for (int type : WorkProductFormEventModel.ALL_EVENTS)
            {
                if (type == code)
                {
                    return type;
                }
            }
        }
        catch (NumberFormatException ignored)
        {
            // not a number: match by name below
        }
        // The ENGLISH locale keeps case folding locale-independent. Under a Turkish default
        // locale, "I" would otherwise lower-case to a dotless i and names containing it would not
        // match.
        String lower = text.toLowerCase(java.util.Locale.ENGLISH);
        for (int type : WorkProductFormEventModel.ALL_EVENTS)
        {
            String methodName = eventMethodName(type);
            // Example: "propertychange" matches onPropertyChange through the "on" + lower check.
            // The first event in ALL_EVENTS order wins.
            if (methodName != null && (methodName.toLowerCase(java.util.Locale.ENGLISH).equals(lower)
                    || methodName.toLowerCase(java.util.Locale.ENGLISH).equals("on" + lower)))
            {
                return type;
            }
        }
        throw new MigrationMcpSupport.ToolFailure("Unknown event '" + eventText
                + "'. Valid events: " + eventNames() + ".");
    }

    /**
     * A throwaway entry is built only to read its method name for the type. The result can be
     * null, and parseEvent checks for that.
     */
    public static String eventMethodName(int eventType)
    {
        WorkProductFormEventEntry entry = new WorkProductFormEventEntry();
        entry.setType(eventType);
        return entry.c();
    }

    private static String eventNames()
    {
        StringBuilder names = new StringBuilder();
        for (int type : WorkProductFormEventModel.ALL_EVENTS)
        {
            if (names.length() > 0)
            {
                names.append(", ");
            }
            // Each item reads "name (code)", joined with ", ", for use in error messages.
            names.append(eventMethodName(type)).append(" (").append(type).append(')');
        }
        return names.toString();
    }

    /** Resolve the tool-call target on the display of the calling (UI) thread. */
    public static OrlangTarget resolveTarget(com.eclipsesource.json.JsonObject args) throws MigrationMcpSupport.ToolFailure
    {
        return OrlangTarget.resolve(display(), args);
    }

    /**
     * A detached copy of the bean's event model as the client holds it: the open customization
     * window's scripts, overlaid with the text of every open event dialog for the bean. Never null.
     */
    public static WorkProductFormEventModel readModelCopy(Class<?> beanClass) throws MigrationMcpSupport.ToolFailure
    {
        WorkProductFormEventModel copy = new WorkProductFormEventModel();
        k window = resolveWpWindow(display(), beanClass);
        if (window != null)
        {
            for (WorkProductFormEventEntry entry : window.d())
            {
                copy.a(entry.getType()).setScriptCode(entry.getScriptCode());
            }
        }
        for (EditorInfo editor : findEditors(display()))
        {
            if (editor.WpDialog != null && editor.WpDialog.d() == beanClass)
            {
                copy.a(editor.WpDialog.c().getType()).setScriptCode(editor.WpDialog.b().c());
            }
        }
        return copy;
    }

    private static Display display()
    {
        return Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
    }

    /**
     * Build the environment a WP form event body compiles against, filled from a template entry
     * of the event type for the given bean class.
     */
    public static g createWpEventEnvironment(Class<?> beanClass, int eventType)
    {
        // A new environment is built on every call, and nothing is cached between calls.
        g env = new g(d.a(), null);
        WorkProductFormEventEntry template = new WorkProductFormEventEntry();
        template.setType(eventType);
        template.a(env, beanClass);
        return env;
    }
}
