/*
 * Runnable whose run method returns at once and does no work.
 */
package com.quaneria.erp.migration.ui;

class v$1 implements Runnable {
    @Override
    public void run() {
    }
}
