/* Stand-in for an ERP module's screen: the invoices with their lines (sample screen over FinInvoice). */
package com.quaneria.erp.deposit.wp;

import com.quaneria.bui.wp.ServerWPDefinition;
import com.quaneria.erp.deposit.objects.FinInvoice;

public class WPFinInvoice extends ServerWPDefinition<FinInvoice> {
    public WPFinInvoice() {
        super(FinInvoice.class, "Invoices", 1002);
    }
}
