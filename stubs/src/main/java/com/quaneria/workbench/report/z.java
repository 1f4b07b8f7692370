/* Stand-in for the client's report source: which report is run, from which screen and record. */
package com.quaneria.workbench.report;

import com.quaneria.workbench.wp.WPDefinition;

public class z {
    private final String code;
    private final WPDefinition<?> wp;
    private final long reference;
    private final String designGuid;

    public z(String code, WPDefinition<?> wp, long reference, String designGuid) {
        this.code = code;
        this.wp = wp;
        this.reference = reference;
        this.designGuid = designGuid;
    }

    /** The screen whose records the report reads. */
    public WPDefinition<?> getWp() { return wp; }
}
