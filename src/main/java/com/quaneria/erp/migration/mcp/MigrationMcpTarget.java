package com.quaneria.erp.migration.mcp;

import com.quaneria.erp.migration.ui.MigrationMappingDialog;
import com.quaneria.erp.migration.ui.MigrationProjectWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Tracks the Migration windows the MCP Migration tools operate on.
 *
 * <p>Several migration projects can be open at once (each its own {@link MigrationProjectWindow}); this
 * registry holds every open project window and the one currently registered mapping dialog.
 */
@Keep
@KeepClassMembers
public final class MigrationMcpTarget
{
	/**
	 * Copy-on-write lets the UI thread register and unregister while tool threads read, with no
	 * locking.
	 */
	private static final List<MigrationProjectWindow> ms_Windows = new CopyOnWriteArrayList<>();
	/** The currently registered mapping dialog. */
	private static volatile MigrationMappingDialog ms_MappingDialog;

	private MigrationMcpTarget()
	{
	}

	public static void registerProject(MigrationProjectWindow window)
	{
		// Duplicates are skipped so a window counts once in the size checks of
		// resolveProjectWindow.
		if (window != null && ms_Windows.contains(window) == false) ms_Windows.add(window);
	}

	public static void unregisterProject(MigrationProjectWindow window)
	{
		if (window != null) ms_Windows.remove(window);
	}

	/** Registers an open mapping dialog. */
	public static void registerMapping(MigrationMappingDialog dialog)
	{
		// Single slot: registering a second dialog replaces the first.
		if (dialog != null) ms_MappingDialog = dialog;
	}

	/** Unregisters a mapping dialog if it is the registered one. */
	public static void unregisterMapping(MigrationMappingDialog dialog)
	{
		// Clears only for the same instance, so a late unregister from a replaced dialog leaves
		// the newer one registered.
		if (dialog != null && ms_MappingDialog == dialog) ms_MappingDialog = null;
	}

	public static List<MigrationProjectWindow> getProjectWindows()
	{
		// Callers get a snapshot that later registrations do not change.
		return new ArrayList<>(ms_Windows);
	}

	/** The currently registered mapping dialog, or {@code null} when none is. */
	public static MigrationMappingDialog getMappingDialog()
	{
		return ms_MappingDialog;
	}

	/**
	 * Picks the project window a Migration tool should act on: the single open project,
	 * or, when several are open, the one whose shell hierarchy owns the control under the
	 * cursor or with focus. Returns {@code null} when none is open or none can be picked -
	 * the caller then fails with {@link #describeAmbiguity}.
	 */
	public static MigrationProjectWindow resolveProjectWindow()
	{
		List<MigrationProjectWindow> windows = getProjectWindows();
		if (windows.isEmpty()) return null;
		// A sole window is returned without checking focus or whether its shell is disposed.
		if (windows.size() == 1) return windows.get(0);

		Display display = Display.getDefault();
		if (display == null || display.isDisposed()) return null;

		// The array carries the result out of the runnable; syncExec blocks until the UI thread
		// has run it.
		final MigrationProjectWindow[] focused = new MigrationProjectWindow[1];
		display.syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				Control cursor = display.getCursorControl();
				// The control under the cursor wins over the focus control.
				Control control = (cursor != null) ? cursor : display.getFocusControl();
				Shell shell = null;
				while (control != null && control.isDisposed() == false)
				{
					if (control instanceof Shell) { shell = (Shell) control; break; }
					control = control.getParent();
				}
				// With no shell found from either control, the active shell is the last resort.
				if (shell == null) shell = display.getActiveShell();
				if (shell == null) return;
				for (MigrationProjectWindow window : windows)
				{
					Shell projectShell = window.getShell();
					// A dialog shell parented under a project shell selects that project.
					if (isSameOrAncestor(projectShell, shell)) { focused[0] = window; return; }
				}
			}
		});
		// Null when no window's shell owns the control.
		return focused[0];
	}

	/** True when {@code candidate == start} or {@code start} is nested under {@code candidate} via its parent chain. */
	private static boolean isSameOrAncestor(Shell candidate, Shell start)
	{
		Composite node = start;
		while (node != null && node.isDisposed() == false)
		{
			if (node == candidate) return true;
			node = node.getParent();
		}
		return false;
	}

	/** A human/AI-readable explanation of why {@link #resolveProjectWindow} returned null. */
	public static String describeAmbiguity()
	{
		List<MigrationProjectWindow> windows = getProjectWindows();
		if (windows.isEmpty())
			return "No migration project is open in the Orkestra client. Open one from the Tools menu (Migration), then retry.";

		StringBuilder message = new StringBuilder();
		// With two windows this reads "2 migration project windows are open and none has focus."
		message.append(windows.size()).append(" migration project windows are open and none has focus. ");
		message.append("Click the window you want to work on, then retry. Open projects: ");
		for (int idx = 0; idx < windows.size(); idx++)
		{
			if (idx > 0) message.append(", ");
			message.append('\'').append(describeWindow(windows.get(idx))).append('\'');
		}
		return message.toString();
	}

	private static String describeWindow(MigrationProjectWindow window)
	{
		if (window == null) return "(none)";
		Display display = Display.getDefault();
		if (display == null || display.isDisposed()) return "(unreadable)";
		final String[] title = new String[1];
		display.syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				Shell shell = window.getShell();
				if (shell != null && shell.isDisposed() == false) title[0] = shell.getText();
			}
		});
		// An empty title or one that could not be read becomes "(untitled project)".
		return (title[0] != null && !title[0].isEmpty()) ? title[0] : "(untitled project)";
	}
}
