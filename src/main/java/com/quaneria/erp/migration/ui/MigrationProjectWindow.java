package com.quaneria.erp.migration.ui;

import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.erp.migration.mcp.MigrationMcpTarget;
import com.quaneria.erp.migration.mcp.MigrationMcpTools;
import com.quaneria.erp.migration.model.MigrationMapping;
import com.quaneria.erp.migration.model.MigrationProject;
import com.quaneria.erp.migration.model.MigrationSourceQueryService;

import java.util.Objects;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * The window of one open migration project: the list of its mappings (a double click opens the mapping editor) and a
 * status line. It is registered with {@link MigrationMcpTarget} while open.
 */
public class MigrationProjectWindow extends Window
{
	public static final String NO_PROJECT_MESSAGE   = "No migration project is loaded in the project window. Open a project, then retry.";

	public static final String FIELD_DATA_READ_SQL  = "dataReadSql";
	public static final String FIELD_PARSE_SCRIPT   = "parseScript";
	public static final String FIELD_RESOLVE_SCRIPT = "resolveScript";
	public static final String FIELD_BUILD_SCRIPT   = "buildScript";

	private final MigrationProject            project;
	private final MigrationSourceQueryService queryService;
	private Label                             statusLine;

	public MigrationProjectWindow(Shell parentShell, MigrationProject project)
	{
		super(parentShell);
		this.project = project;
		this.queryService = (project != null) ? new MigrationSourceQueryService(project) : null;
		setBlockOnOpen(false);
		MigrationMcpTools.register();
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText((project != null && project.ProjectName != null) ? project.ProjectName : "Migration project");
		shell.addDisposeListener(event -> MigrationMcpTarget.unregisterProject(this));
	}

	@Override
	public void create()
	{
		super.create();
		MigrationMcpTarget.registerProject(this);
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(1, false));
		List mappings = new List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		mappings.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (project != null)
			for (MigrationMapping mapping : project.Mappings)
				mappings.add(mapping.getWPName() != null ? mapping.getWPName() : "(no workbench page)");
		mappings.addListener(SWT.DefaultSelection, event -> {
			if (mappings.getSelectionIndex() >= 0) openMappingEditor(project.Mappings.get(mappings.getSelectionIndex()));
		});
		statusLine = new Label(area, SWT.NONE);
		statusLine.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return area;
	}

	/** Opens the modal mapping editor for one of the project's mappings, without blocking the caller. */
	public MigrationMappingDialog openMappingEditor(MigrationMapping mapping)
	{
		MigrationMappingDialog dialog = new MigrationMappingDialog(getShell(), mapping, false);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	public boolean isDisposed()
	{
		return getShell() == null || getShell().isDisposed();
	}

	/** The window's project; null when none is loaded. */
	public MigrationProject getProject()
	{
		return project;
	}

	/** The project's mapping by index or wpName (the rules of {@link MigrationMcpSupport#findMapping}), or null. */
	public MigrationMapping resolveMigrationMapping(MigrationProject context, int index, String wpName)
	{
		MigrationProject target = (context != null) ? context : project;
		if (target == null) return null;
		try
		{
			return MigrationMcpSupport.findMapping(target.Mappings, index, wpName);
		}
		catch (MigrationMcpSupport.ToolFailure failure)
		{
			return null;
		}
	}

	public boolean isMappingEditorOpenFor(MigrationMapping mapping)
	{
		return getEditorDialog(mapping) != null;
	}

	/** The open mapping editor dialog when it edits this mapping, else null. */
	public MigrationMappingDialog getEditorDialog(MigrationMapping mapping)
	{
		MigrationMappingDialog dialog = MigrationMcpTarget.getMappingDialog();
		return MigrationMcpSupport.isOpenInDialog(mapping, dialog) ? dialog : null;
	}

	/** Puts the text into the SQL editor or a script tab of the open mapping editor when it edits that workbench page. */
	public void setMappingEditorText(String wpClassName, String fieldId, String text)
	{
		MigrationMappingDialog dialog = editorFor(wpClassName);
		if (dialog != null) dialog.setFieldText(fieldId, text);
	}

	/** The live SQL of the open mapping editor when it edits that workbench page, else null. */
	public String getMappingEditorDataReadSql(String wpClassName)
	{
		MigrationMappingDialog dialog = editorFor(wpClassName);
		return (dialog != null) ? dialog.getMigWpSourceSQL() : null;
	}

	private MigrationMappingDialog editorFor(String wpClassName)
	{
		MigrationMappingDialog dialog = MigrationMcpTarget.getMappingDialog();
		if (MigrationMcpSupport.isAlive(dialog) == false || dialog.getMapping() == null) return null;
		return Objects.equals(dialog.getMapping().getWPName(), wpClassName) ? dialog : null;
	}

	/** Raises the window and shows the notice on its status line. */
	public void bringProjectWindowToFront(String notice)
	{
		if (isDisposed()) return;
		getShell().setMinimized(false);
		getShell().forceActive();
		if (statusLine != null && statusLine.isDisposed() == false) statusLine.setText(notice != null ? notice : "");
	}

	/** The query service on the project's source database; null when no project is loaded. */
	public MigrationSourceQueryService getQueryService()
	{
		return queryService;
	}
}
