/*
 * Holds an SWT listener that ignores its events and two nested validation classes without members.
 */
package com.quaneria.erp.migration.ui;

import org.eclipse.swt.widgets.Listener;

public class MigrationValidationEditComposite {

    static class Listener1 implements Listener {
        @Override
        public void handleEvent(org.eclipse.swt.widgets.Event event) {
        }
    }

    static class ValidationA {

    }

    static class ValidationB {

    }

}
