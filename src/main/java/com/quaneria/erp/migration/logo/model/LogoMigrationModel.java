/*
 * Declares a public MigrationModelEntry implementation with no members of its own.
 */
package com.quaneria.erp.migration.logo.model;

import com.quaneria.erp.migration.model.MigrationModelEntry;

public class LogoMigrationModel implements MigrationModelEntry {
}
