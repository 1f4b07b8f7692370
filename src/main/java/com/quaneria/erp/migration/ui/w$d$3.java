/*
 * SWT Listener whose handleEvent returns without reading or changing the event.
 */
package com.quaneria.erp.migration.ui;

import org.eclipse.swt.widgets.Listener;

class w$d$3 implements Listener {
    @Override
    public void handleEvent(org.eclipse.swt.widgets.Event event) {
    }
}
