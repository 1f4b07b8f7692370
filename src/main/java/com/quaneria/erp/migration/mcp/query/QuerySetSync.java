package com.quaneria.erp.migration.mcp.query;

import com.quaneria.relax.client.mcp.tools.SwtUi;

/**
 * UI work of {@link QuerySetTool#call} ({@link SwtUi}).
 * */
class QuerySetSync implements SwtUi.a {

    /**
     * Compilation of the parameter script has already succeeded or was skipped.
     */
    QuerySetSync(QuerySetTool Tool, String EditorId, String Hql, String[] Error, boolean HasParams, String Params, String[] CompiledClass, byte[][] CompiledData) {
    }

}
