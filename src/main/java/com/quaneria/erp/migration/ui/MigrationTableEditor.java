/*
 * Declares a table editor that implements u and adds no members of its own.
 */
package com.quaneria.erp.migration.ui;

public class MigrationTableEditor implements com.quaneria.table.editor.u {

}
