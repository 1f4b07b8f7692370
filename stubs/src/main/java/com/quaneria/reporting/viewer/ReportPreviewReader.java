/* Stand-in for the client's report viewer model: the document a viewer holds and the page it shows. */
package com.quaneria.reporting.viewer;

import net.sf.jasperreports.engine.JasperPrint;

public interface ReportPreviewReader {
    /** True when the viewer holds a document. */
    boolean b();

    /** The document. */
    JasperPrint a();

    /** The 0-based index of the page shown. */
    int e();
}
