package com.quaneria.erp.migration.ui;

/**
 * Combo that may be used to provide a selection on the JDBC drivers which can be used.
 */
public class JdbcDriverSelectionCombo {

}
