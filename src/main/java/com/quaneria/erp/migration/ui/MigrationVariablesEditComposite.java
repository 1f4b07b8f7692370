/*
 * Holds four nested types for editing variables: Listener1 and VariableA's nested Listener2 both
 * return from handleEvent without acting on the event.
 */
package com.quaneria.erp.migration.ui;

import org.eclipse.swt.widgets.Listener;

/**
 * Edit composite to edit variable entries.
 */
public class MigrationVariablesEditComposite {

    static class Listener1 implements Listener {
        @Override
        public void handleEvent(org.eclipse.swt.widgets.Event event) {
        }
    }

    static class VariableA {

        static class Listener2 implements Listener {
            @Override
            public void handleEvent(org.eclipse.swt.widgets.Event event) {
            }
        }

    }

    static class VariableB {

    }

    static class VariableC {

    }

}
