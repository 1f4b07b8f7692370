/*
 * Declares a package-private dialog handler class with no fields or methods.
 */
package com.quaneria.erp.migration.ui;

class MigrationQueryBasedEditDialogHandler2 {

}
