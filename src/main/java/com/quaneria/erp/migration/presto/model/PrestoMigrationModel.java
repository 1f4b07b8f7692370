/*
 * Holds Listener1, an implementation of MigrationProgressRunner.ChangeListener, inside a model
 * that implements MigrationModelEntry.
 */
package com.quaneria.erp.migration.presto.model;

import com.quaneria.erp.migration.model.MigrationModelEntry;
import com.quaneria.erp.migration.ui.MigrationProgressRunner.ChangeListener;

public class PrestoMigrationModel implements MigrationModelEntry {

    static class Listener1 implements ChangeListener {

    }

}
