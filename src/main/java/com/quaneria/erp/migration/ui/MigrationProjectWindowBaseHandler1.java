/*
 * Declares a package-private handler class with no fields or methods.
 */
package com.quaneria.erp.migration.ui;

class MigrationProjectWindowBaseHandler1 {

}
