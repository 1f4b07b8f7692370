/* Stand-in for the client's WP customisation window: the form events of one bean with their scripts, edited in the window and kept until Save. */
package com.quaneria.workbench.customization;

import com.quaneria.common.customization.WorkProductFormEventEntry;
import com.quaneria.common.customization.WorkProductFormEventModel;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class k extends Window
{
	private final Class<?>                  beanClass;
	private final WorkProductFormEventModel model;
	private boolean                         dirty;
	private List                            eventList;

	public k(Shell parent, Class<?> beanClass, WorkProductFormEventModel model)
	{
		super(parent);
		this.beanClass = beanClass;
		this.model = model;
		setShellStyle(SWT.SHELL_TRIM);
		setBlockOnOpen(false);
	}

	/** The bean class. */
	public Class<?> a()
	{
		return beanClass;
	}

	/** The live, unsaved model. */
	public WorkProductFormEventModel d()
	{
		return model;
	}

	/** Sets an event's script as if edited in the window: the list shows it and the window is modified; "" clears the event. */
	public void setEventScript(int eventType, String script)
	{
		model.a(eventType).setScriptCode(script);
		dirty = true;
		refresh();
	}

	/** Opens the event dialog of an event of this window's bean. */
	public j openEventDialog(int eventType)
	{
		j dialog = new j(getShell(), beanClass, model.a(eventType));
		dialog.open();
		return dialog;
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setSize(400, 300);
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new FillLayout());
		eventList = new List(area, SWT.SINGLE | SWT.V_SCROLL);
		eventList.addListener(SWT.DefaultSelection, event -> openEventDialog(WorkProductFormEventModel.ALL_EVENTS[eventList.getSelectionIndex()]));
		refresh();
		return area;
	}

	private void refresh()
	{
		Shell shell = getShell();
		if (shell == null || shell.isDisposed())
			return;
		shell.setText((dirty ? "*" : "") + "Customize " + beanClass.getSimpleName());
		eventList.removeAll();
		for (WorkProductFormEventEntry entry : model)
			eventList.add(entry.c() + (entry.getScriptCode() != null && !entry.getScriptCode().isEmpty() ? "  [script]" : ""));
	}
}
