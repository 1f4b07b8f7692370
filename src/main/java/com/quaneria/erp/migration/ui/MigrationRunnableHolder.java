/*
 * Holds Runnable1, a runnable whose run returns without performing any work.
 */
package com.quaneria.erp.migration.ui;

public class MigrationRunnableHolder {

    static class Runnable1 implements Runnable {
        @Override
        public void run() {
        }
    }

}
