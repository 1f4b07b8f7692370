/* Stand-in for the client's report run settings: parameter values, record limit and the filters on the read records. */
package com.quaneria.entity;

import com.quaneria.base.filter.IFilterCondition;
import com.quaneria.designer.report.model.ReportParameterCollection;
import com.quaneria.erp.base.extender.f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportRunParameters {
    /** The handler of an unsaved design, or null. */
    public f d;

    private ReportParameterCollection parameters = new ReportParameterCollection();
    private int limitRecords;
    private boolean filterUseBrowser = true;
    private boolean filterBrowserSelection = true;
    private final List<IFilterCondition> externalFilters = new ArrayList<>();

    public ReportParameterCollection getParameters() { return parameters; }
    public void setParameters(ReportParameterCollection parameters) { this.parameters = parameters; }
    public int getLimitRecords() { return limitRecords; }
    public void setLimitRecords(int limitRecords) { this.limitRecords = limitRecords; }
    public void setFilterUseBrowser(boolean filterUseBrowser) { this.filterUseBrowser = filterUseBrowser; }
    public void setFilterBrowserSelection(boolean filterBrowserSelection) { this.filterBrowserSelection = filterBrowserSelection; }
    public List<IFilterCondition> getExternalFilters() { return externalFilters; }

    public void addExternalFilters(IFilterCondition... filters) {
        externalFilters.addAll(Arrays.asList(filters));
    }
}
