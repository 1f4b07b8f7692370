/* Stand-in for the client's report designer parameter list. */
package com.quaneria.designer.report.model;

import java.util.ArrayList;

public class ReportParameterCollection extends ArrayList<ReportParameterModel> {
    private static final long serialVersionUID = 1L;
}
