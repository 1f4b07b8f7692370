/* Stand-in for the ERP server operation that previews HQL (Command 2) or runs a saved query card (Command 5). */
package com.quaneria.erp.base.cmd;

import java.io.Serializable;
import java.util.Map;

public class TxHqlOperation implements Serializable {
    public int Command;
    public String Query;
    /** Maximum rows, 0 = none. */
    public int Limit;
    public Map<String, Object> Params;
    public String ScriptClass;
    public byte[] ScriptData;
    public boolean CacheRefresh;

    public TxHqlOperation(int command) {
        Command = command;
    }
}
