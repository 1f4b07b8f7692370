/*
 * Declares an interface with no methods, implemented by MigrationWizardPage.
 */
package com.quaneria.erp.migration.ui;

public interface MigrationEditable {

}
