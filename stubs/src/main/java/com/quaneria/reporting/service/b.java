/*
 * Stand-in for the client's report service: the files a report's scripts built during a fill. The stand-in runner
 * runs no report scripts, so a print never carries built files here.
 */
package com.quaneria.reporting.service;

import com.quaneria.base.common.streams.m;
import com.quaneria.reporting.posting.ReportExportFileData;

import net.sf.jasperreports.engine.JasperPrint;

public final class b {
    private b() {
    }

    /** The Excel workbook the report's scripts built, or null. */
    public static m e(JasperPrint print) {
        return null;
    }

    /** The file name of the built workbook, or null. */
    public static String f(JasperPrint print) {
        return null;
    }

    /** The csv / xml files the report's scripts built, or null. */
    public static ReportExportFileData[] j(JasperPrint print) {
        return null;
    }
}
