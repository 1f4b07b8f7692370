/*
 * Runnable whose run method returns immediately without any side effects.
 */
package com.quaneria.erp.migration.ui;

class w$1 implements Runnable {
    @Override
    public void run() {
    }
}
