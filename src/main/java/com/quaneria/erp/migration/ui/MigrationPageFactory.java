/*
 * Holds five nested factory classes; Factory2 nests an SWT listener whose handleEvent returns
 * without acting on the event.
 */
package com.quaneria.erp.migration.ui;

import org.eclipse.swt.widgets.Listener;

public class MigrationPageFactory {

    static class Factory1 {

    }

    static class Factory2 {

        static class Listener1 implements Listener {
            @Override
            public void handleEvent(org.eclipse.swt.widgets.Event event) {
            }
        }

    }

    static class Factory3 {

    }

    static class Factory4 {

    }

    static class Factory5 {

    }

}
