package com.quaneria.erp.migration.mcp.query;

/** Everything a query run needs from an open editor, read on the SWT thread. */
final class EditorSnapshot {

    /**
     * Null or blank values never leave snapshot(); they are rejected there.
     */
    String hql;
    String editorParams;
    Long editorScope;
    Long editorOwner;
}
