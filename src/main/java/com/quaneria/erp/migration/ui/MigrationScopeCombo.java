package com.quaneria.erp.migration.ui;

/**
 * Provides a combo with possible scopes.
 */
public class MigrationScopeCombo {

}
