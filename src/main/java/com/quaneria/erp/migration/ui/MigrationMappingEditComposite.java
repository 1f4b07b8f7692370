package com.quaneria.erp.migration.ui;

import org.eclipse.swt.widgets.Listener;

/**
 * Composite editor that may be used to edit migration mappings.
 */
public class MigrationMappingEditComposite {

    static class Listener1 implements Listener {
        @Override
        public void handleEvent(org.eclipse.swt.widgets.Event event) {
        }
    }

    static class MappingA {

    }

    static class MappingB {

    }

}
