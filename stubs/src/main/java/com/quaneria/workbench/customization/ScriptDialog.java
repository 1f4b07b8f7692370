/* Stand-in for the client's script dialogs of the customisation pack: a JFace dialog holding one Orlang script editor. */
package com.quaneria.workbench.customization;

import com.quaneria.common.customization.compiler.d;
import com.quaneria.orlang.base.ScriptEditorComposite;
import com.quaneria.orlang.java.i;
import com.quaneria.orlang.scope.OrlangFunction;
import com.quaneria.orlang.scope.OrlangParameter;
import com.quaneria.orlang.scope.OrlangTypes;
import com.quaneria.orlang.scope.l;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class ScriptDialog extends Dialog
{
	private final String           title;
	private final l                scope;
	private final String           initialText;
	private ScriptEditorComposite  editor;

	protected ScriptDialog(Shell parent, String title, l scope, String initialText)
	{
		super(parent);
		this.title = title;
		this.scope = scope;
		this.initialText = initialText;
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MODELESS);
		setBlockOnOpen(false);
	}

	/** A customisation environment whose scripts are the body of function(ctx). */
	protected static l functionEnvironment(String function, String description, String contextDescription, Class<?> contextType)
	{
		i environment = new i(d.a());
		environment.setSurroundingFunction(new OrlangFunction(function, description, OrlangTypes.VOID,
				new OrlangParameter("ctx", contextDescription, OrlangTypes.typeOf(contextType))));
		return environment;
	}

	/** The script editor; null until the dialog is open. */
	public ScriptEditorComposite b()
	{
		return editor;
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		editor = new ScriptEditorComposite(area, SWT.BORDER, scope);
		editor.setLayoutData(new GridData(500, 300));
		editor.a(initialText);
		return area;
	}

	@Override
	protected void okPressed()
	{
		store(editor.c());
		super.okPressed();
	}

	/** Keeps the confirmed text in the edited entry. */
	protected abstract void store(String script);
}
