/*
 * Declares an item class with a nested helper and a nested Callback interface, which
 * ProgressPanel.Step3 implements.
 */
package com.quaneria.erp.migration.progress;

public class MigrationInfoItem {

    static class Helper1 {

    }

    interface Callback {

    }

}
