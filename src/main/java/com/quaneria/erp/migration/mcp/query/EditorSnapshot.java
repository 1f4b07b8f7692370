package com.quaneria.erp.migration.mcp.query;

import com.quaneria.erp.base.objects.DataProjectionQuery;

/** Everything a query run needs from an open editor, read on the SWT thread. */
final class EditorSnapshot {

    /**
     * Null or blank values never leave snapshot(); they are rejected there.
     */
    String hql;
    /** Compiled parameter-script class name and bytes, null without a script. */
    String scriptClass;
    byte[] scriptData;
    /** The card, whose auth method and right filter set the run scope. */
    DataProjectionQuery card;
}
