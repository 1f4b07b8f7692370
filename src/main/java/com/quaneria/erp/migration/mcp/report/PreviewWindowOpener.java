package com.quaneria.erp.migration.mcp.report;

import com.quaneria.relax.client.mcp.tools.SwtUi;
import com.quaneria.relax.system.objects.ReportDefinition;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Opens the report viewer with the preview output for the user to check; the returned
 * {@code previewId} lets a later {@code report_preview} call find out whether the user published
 * the design.
 */
final class PreviewWindowOpener implements SwtUi.Task {

    private final JasperPrint print;
    private final String title;
    /**
     * Null for a saved report, so no Publish option is offered.
     */
    private final ReportDefinition publishable;

    PreviewWindowOpener(JasperPrint print, String title, ReportDefinition publishable) {
        this.print = print;
        this.title = title;
        this.publishable = publishable;
    }

    @Override
    public Object run() throws Exception {
        // The returned value is used as the previewId given back to the caller.
        return PreviewWindows.open(print, title, publishable);
    }
}
