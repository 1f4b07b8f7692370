/*
 * Declares the entry interface, which extends d and is implemented by MigrationModelBase and
 * PrestoMigrationModel.
 */
package com.quaneria.erp.migration.model;

public interface MigrationModelEntry extends d {

}
