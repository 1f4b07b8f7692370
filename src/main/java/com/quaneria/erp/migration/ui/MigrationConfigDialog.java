/*
 * Gathers the dialog's nested types: Listener1 takes no action when its widget is disposed, and
 * Item4 implements MigrationRefreshable, while the other items declare no members.
 */
package com.quaneria.erp.migration.ui;

import org.eclipse.swt.events.DisposeListener;

public class MigrationConfigDialog {

    static class Listener1 implements DisposeListener {
        @Override
        public void widgetDisposed(org.eclipse.swt.events.DisposeEvent event) {
        }
    }

    static class Item2 {

    }

    static class Item3 {

    }

    static class Item4 implements MigrationRefreshable {

    }

    static class Item10 {

    }

    static class Item11 {

    }

    static class Item12 {

    }

    static class Item13 {

    }

    static class Item14 {

    }

}
