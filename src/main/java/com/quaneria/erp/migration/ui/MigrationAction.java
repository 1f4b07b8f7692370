/*
 * Declares the action interface with two nested implementations, Default and Alternate;
 * MigrationNodeEditor.ActionImpl implements it as well.
 */
package com.quaneria.erp.migration.ui;

public interface MigrationAction {

    public static class Default implements MigrationAction {
    }

    public static class Alternate implements MigrationAction {
    }

}
