/*
 * Runnable whose run method completes immediately, doing nothing when executed.
 */
package com.quaneria.erp.migration.ui;

class y$b$1 implements Runnable {
    @Override
    public void run() {
    }
}
