/* Stand-in for the client's report run handler of an unsaved design: hands the runner the in-memory definition. */
package com.quaneria.erp.base.extender;

import com.quaneria.relax.system.objects.ReportDefinition;

public class f {
    private final ReportDefinition definition;

    public f(ReportDefinition definition) {
        this.definition = definition;
    }

    public ReportDefinition getDefinition() { return definition; }
}
