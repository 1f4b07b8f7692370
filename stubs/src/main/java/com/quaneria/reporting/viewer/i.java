/* Stand-in for the client's report viewer window: a JFace window around a viewer composite. */
package com.quaneria.reporting.viewer;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class i extends Window {
    private final JasperPrint document;
    private final String title;
    private ViewerComposite viewer;

    public i(Shell parent, JasperPrint document, String title) {
        super(parent);
        this.document = document;
        this.title = title;
        setShellStyle(SWT.SHELL_TRIM);
        setBlockOnOpen(false);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
        shell.setSize(800, 600);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout(1, false));
        viewer = new ViewerComposite(area, SWT.NONE);
        viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setDocument(document);
        return area;
    }

    /** The viewer model of this window. */
    public ReportPreviewReader a() {
        return viewer.a();
    }
}
