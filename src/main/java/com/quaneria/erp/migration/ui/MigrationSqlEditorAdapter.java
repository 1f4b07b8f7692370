/*
 * Declares an adapter that implements c and adds no members of its own.
 */
package com.quaneria.erp.migration.ui;

public class MigrationSqlEditorAdapter implements com.quaneria.erp.base.sqleditor.c {

}
