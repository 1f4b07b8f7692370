/*
 * Declares a package-private SWT Listener whose handleEvent performs no action.
 */
package com.quaneria.erp.migration.logo.model;

import org.eclipse.swt.widgets.Listener;

class LogoModelFactory$1
  implements Listener
{
    @Override
    public void handleEvent(org.eclipse.swt.widgets.Event event) {
    }
}
