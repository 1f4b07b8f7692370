/* Stand-in for the client's server-backed screen definition (a screen over a persistent entity). */
package com.quaneria.bui.wp;

import com.quaneria.workbench.wp.WPDefinition;

public class ServerWPDefinition<T> extends WPDefinition<T> {
    public ServerWPDefinition(Class<T> itemClass, String browserTitle, int canonicalType) {
        super(itemClass, browserTitle, canonicalType);
    }

    /** The caption of the records the screen shows. */
    public String getClassDescription() {
        return getBrowserTitle();
    }
}
