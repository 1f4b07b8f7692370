package com.quaneria.erp.migration.logo.model;

import com.quaneria.erp.migration.model.i;

/**
 * Declares no members of its own here.
 */
public class LogoMigrationModel implements i {
}
