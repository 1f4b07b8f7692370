package com.quaneria.erp.migration.ui;

import com.quaneria.erp.migration.mcp.MigrationMcpTarget;
import com.quaneria.erp.migration.model.MigrationMapping;
import com.quaneria.erp.migration.model.MigrationScriptData;
import com.quaneria.erp.migration.script.MigrationScriptEnvironmentBuildBean;
import com.quaneria.erp.migration.script.MigrationScriptEnvironmentResolve;
import com.quaneria.orlang.base.ScriptEditorComposite;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * The modal mapping editor: the source SQL and the parse, resolve and build scripts of one mapping, edited on a working
 * copy. OK copies the working copy back into the project's mapping. It is registered with {@link MigrationMcpTarget}
 * while open.
 */
public class MigrationMappingDialog extends Dialog
{
	private final MigrationMapping        original;
	private final MigrationMapping        workingCopy;
	private final boolean                 creatingNewMapping;
	private TabFolder                     tabs;
	private StyledText                    sqlEditor;
	private final ScriptEditorComposite[] scriptEditors = new ScriptEditorComposite[3];

	public MigrationMappingDialog(Shell parentShell, MigrationMapping mapping, boolean creatingNewMapping)
	{
		super(parentShell);
		this.original = mapping;
		this.workingCopy = new MigrationMapping();
		this.workingCopy.copyFrom(mapping);
		this.creatingNewMapping = creatingNewMapping;
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Mapping " + (workingCopy.getWPName() != null ? workingCopy.getWPName() : ""));
		shell.addDisposeListener(event -> MigrationMcpTarget.unregisterMapping(this));
	}

	@Override
	public void create()
	{
		super.create();
		MigrationMcpTarget.registerMapping(this);
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		tabs = new TabFolder(area, SWT.TOP);
		GridData layout = new GridData(SWT.FILL, SWT.FILL, true, true);
		layout.widthHint = 700;
		layout.heightHint = 400;
		tabs.setLayoutData(layout);

		TabItem sqlTab = new TabItem(tabs, SWT.NONE);
		sqlTab.setText("SQL");
		sqlEditor = new StyledText(tabs, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		sqlEditor.setText(workingCopy.getDataReadSql() != null ? workingCopy.getDataReadSql() : "");
		sqlTab.setControl(sqlEditor);

		Class<?> itemClass = (workingCopy.Target != null) ? workingCopy.Target.getItemClass() : null;
		addScriptTab(0, "Parse", new com.quaneria.erp.migration.script.l(itemClass), workingCopy.getParseScript());
		addScriptTab(1, "Resolve", new MigrationScriptEnvironmentResolve(itemClass), workingCopy.getResolveScript());
		addScriptTab(2, "Build", new MigrationScriptEnvironmentBuildBean(itemClass), workingCopy.getBuildScript());
		return area;
	}

	private void addScriptTab(int tab, String title, com.quaneria.orlang.scope.l scope, MigrationScriptData script)
	{
		TabItem item = new TabItem(tabs, SWT.NONE);
		item.setText(title);
		scriptEditors[tab] = new ScriptEditorComposite(tabs, SWT.NONE, scope);
		scriptEditors[tab].a(script.ScriptCode);
		item.setControl(scriptEditors[tab]);
	}

	@Override
	protected void okPressed()
	{
		schedulePropagation();
		original.copyFrom(workingCopy);
		super.okPressed();
	}

	public boolean isDisposed()
	{
		return getShell() == null || getShell().isDisposed();
	}

	/** The project's mapping the dialog was opened for. */
	public MigrationMapping getMapping()
	{
		return original;
	}

	/** The working copy the dialog edits. */
	public MigrationMapping getWorkingCopy()
	{
		return workingCopy;
	}

	public String getEditingWPName()
	{
		return workingCopy.getWPName();
	}

	public boolean isCreatingNewMapping()
	{
		return creatingNewMapping;
	}

	/** Pushes the editors' text into the working copy; a changed script loses its compiled class. */
	public void schedulePropagation()
	{
		if (sqlEditor == null || sqlEditor.isDisposed()) return;
		workingCopy.setDataReadSql(sqlEditor.getText());
		propagate(0, workingCopy.getParseScript());
		propagate(1, workingCopy.getResolveScript());
		propagate(2, workingCopy.getBuildScript());
	}

	private void propagate(int tab, MigrationScriptData script)
	{
		String text = scriptEditors[tab].getScript();
		if (text.equals(script.ScriptCode != null ? script.ScriptCode : "")) return;
		script.ScriptCode = text;
		script.ClassName = null;
		script.ClassBytes = null;
	}

	/** The current text of the SQL editor. */
	public String getMigWpSourceSQL()
	{
		return (sqlEditor != null && sqlEditor.isDisposed() == false) ? sqlEditor.getText() : null;
	}

	/** Puts the text into the SQL editor or a script tab and shows that tab. */
	public void setFieldText(String fieldId, String text)
	{
		int tab;
		if (MigrationProjectWindow.FIELD_DATA_READ_SQL.equals(fieldId)) tab = -1;
		else if (MigrationProjectWindow.FIELD_PARSE_SCRIPT.equals(fieldId)) tab = 0;
		else if (MigrationProjectWindow.FIELD_RESOLVE_SCRIPT.equals(fieldId)) tab = 1;
		else if (MigrationProjectWindow.FIELD_BUILD_SCRIPT.equals(fieldId)) tab = 2;
		else return;
		if (tab < 0) sqlEditor.setText(text);
		else scriptEditors[tab].a(text);
		tabs.setSelection(tab + 1);
	}

	/** The script editor of tab 0 (parse), 1 (resolve) or 2 (build); null when not built. */
	public ScriptEditorComposite getScriptEditor(int tab)
	{
		return (tab >= 0 && tab < scriptEditors.length) ? scriptEditors[tab] : null;
	}

	/** The live parse script of the open dialog, or null when none is open. */
	public static String getParseScriptCore()
	{
		return liveScript(0);
	}

	/** The live resolve script of the open dialog, or null when none is open. */
	public static String getResolveScriptCore()
	{
		return liveScript(1);
	}

	/** The live build script of the open dialog, or null when none is open. */
	public static String getBuildScriptCore()
	{
		return liveScript(2);
	}

	private static String liveScript(int tab)
	{
		MigrationMappingDialog current = MigrationMcpTarget.getMappingDialog();
		if (current == null || current.isDisposed() || current.getScriptEditor(tab) == null) return null;
		return current.getScriptEditor(tab).getScript();
	}
}
