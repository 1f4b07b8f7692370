package com.quaneria.erp.migration.ui;

/**
 * Provides a combo of connections.
 */
public class MigrationConnectionCombo {

}
