/* Stand-in for the client's report viewer window: a JFace window around a viewer composite. */
package com.quaneria.reporting.viewer;

import com.quaneria.entity.ReportRunParameters;
import com.quaneria.relax.client.ErpServer;
import com.quaneria.relax.system.objects.ReportDefinition;
import com.quaneria.workbench.report.w;
import com.quaneria.workbench.report.z;
import com.quaneria.workbench.wp.WPDefinition;
import com.quaneria.workbench.wp.WPRegistry;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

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

    /** Runs the saved report {@code code} on its screen's records and shows it, as the client's report command does. */
    public static i open(String code) {
        ReportDefinition definition = ErpServer.inTransaction(session -> session
                .createQuery("from ReportDefinition where code = :code order by reference", ReportDefinition.class)
                .setParameter("code", code).setMaxResults(1).uniqueResult());
        if (definition == null)
            throw new IllegalArgumentException("No report with code " + code + ".");
        WPDefinition<?> wp = WPRegistry.a(definition.getWPName(), definition.getClassHash());
        if (wp == null)
            throw new IllegalArgumentException("The screen of report " + code + " is not registered.");
        w runner = new w(code, new ReportRunParameters(), new z(code, wp, definition.getReference(), definition.getDesignGuid()), true, null);
        runner.a(definition);
        IStatus status = runner.a(new NullProgressMonitor());
        if (!status.isOK())
            throw new IllegalStateException(status.getMessage(), status.getException());
        i window = new i(null, runner.h(), code);
        window.open();
        return window;
    }

    /** The viewer model of this window. */
    public ReportPreviewReader a() {
        return viewer.a();
    }
}
