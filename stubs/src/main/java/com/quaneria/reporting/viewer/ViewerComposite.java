/* Stand-in for the client's report viewer composite: holds the shown document and page; drawing is not rebuilt. */
package com.quaneria.reporting.viewer;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ViewerComposite extends Composite {
    private final Label status;
    private JasperPrint document;
    private int pageIndex;

    public ViewerComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        status = new Label(this, SWT.NONE);
    }

    /** Shows {@code document} from its first page. */
    public void setDocument(JasperPrint document) {
        this.document = document;
        this.pageIndex = 0;
        status.setText(document == null ? "" : document.getName() + " - " + document.getPages().size() + " page(s)");
    }

    /** The viewer model: the document and the page shown. */
    public ReportPreviewReader a() {
        return new ReportPreviewReader() {
            @Override
            public boolean b() {
                return document != null;
            }

            @Override
            public JasperPrint a() {
                return document;
            }

            @Override
            public int e() {
                return pageIndex;
            }
        };
    }
}
