/* Stand-in for the client's pre-run data of a compiled report: the parameters asked before a run. */
package com.quaneria.entity;

import com.quaneria.designer.report.model.ReportParameterCollection;

import java.io.Serializable;

public class ReportPreRunEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private ReportParameterCollection parameters;

    public ReportParameterCollection getParameters() { return parameters; }
    public void setParameters(ReportParameterCollection parameters) { this.parameters = parameters; }
}
