/* Stand-in for an ERP module's screen: the parties (sample screen over FinParty). */
package com.quaneria.erp.deposit.wp;

import com.quaneria.bui.wp.ServerWPDefinition;
import com.quaneria.erp.deposit.objects.FinParty;

public class WPFinParty extends ServerWPDefinition<FinParty> {
    public WPFinParty() {
        super(FinParty.class, "Parties", 1001);
    }
}
