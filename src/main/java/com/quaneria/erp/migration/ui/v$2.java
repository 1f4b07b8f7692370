/*
 * Runnable whose run method has an empty body, so running it changes nothing.
 */
package com.quaneria.erp.migration.ui;

class v$2 implements Runnable {
    @Override
    public void run() {
    }
}
