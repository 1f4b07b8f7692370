/*
 * Groups the editor's nested types: an SWT listener whose handleEvent does nothing, a
 * MigrationProgressRunner change listener and a MigrationAction implementation.
 */
package com.quaneria.erp.migration.ui;

import org.eclipse.swt.widgets.Listener;

public class MigrationNodeEditor {

    static class Listener1 implements Listener {
        @Override
        public void handleEvent(org.eclipse.swt.widgets.Event event) {
        }
    }

    static class Handler2 implements MigrationProgressRunner.ChangeListener {

    }

    static class ActionImpl implements MigrationAction {

    }

}
