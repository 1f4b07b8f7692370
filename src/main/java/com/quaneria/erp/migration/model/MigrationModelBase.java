/*
 * Declares a class that implements MigrationModelEntry, the same entry type PrestoMigrationModel
 * implements.
 */
package com.quaneria.erp.migration.model;

public class MigrationModelBase implements MigrationModelEntry {

}
