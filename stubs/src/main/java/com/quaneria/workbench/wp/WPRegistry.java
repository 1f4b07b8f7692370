/* Stand-in for the client's screen registry: the screens registered in this client (the sample screens). */
package com.quaneria.workbench.wp;

import com.quaneria.bui.wp.ServerWPDefinition;
import com.quaneria.erp.deposit.wp.WPFinInvoice;
import com.quaneria.erp.deposit.wp.WPFinParty;

import java.util.List;

public final class WPRegistry {
    private static final List<ServerWPDefinition> SCREENS = List.of(new WPFinParty(), new WPFinInvoice());

    private WPRegistry() {
    }

    /** The screen with that class name and class hash, or null when it is not registered. */
    public static WPDefinition<?> a(String wpClassName, long classHash) {
        for (ServerWPDefinition screen : SCREENS)
            if (screen.getClass().getCanonicalName().equals(wpClassName) && screen.D() == classHash)
                return screen;
        return null;
    }

    /** All registered screens. */
    public static Iterable<ServerWPDefinition> f() {
        return SCREENS;
    }
}
