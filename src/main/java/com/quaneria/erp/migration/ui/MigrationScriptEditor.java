/*
 * Declares an editor implementing f that nests a public Entry class implementing e.
 */
package com.quaneria.erp.migration.ui;

public class MigrationScriptEditor implements com.quaneria.erp.migration.script.f {

    public static class Entry implements com.quaneria.erp.migration.script.e {

    }

}
