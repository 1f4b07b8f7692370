/*
 * Holds SWT listeners for the helper: Listener1 disposes whichever control raised the event it was
 * registered for.
 */
package com.quaneria.erp.migration.presto.model;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class PrestoMigrationHelper {

    static class Listener1 implements Listener {

        @Override
        public void handleEvent(Event event) {
            // The cast requires the listener to sit on a Control; if it is registered on any other
            // widget type, the cast throws ClassCastException.
            Control control = (Control) event.widget;
            control.dispose();

        }

    }

    static class Helper2 {

    }

}
