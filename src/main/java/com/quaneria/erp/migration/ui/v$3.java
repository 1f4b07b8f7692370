/*
 * Runnable that can be executed but performs no action when run.
 */
package com.quaneria.erp.migration.ui;

class v$3 implements Runnable {
    @Override
    public void run() {
    }
}
