package com.quaneria.erp.migration.logo.model;

import com.quaneria.erp.migration.ui.MigrationProgressRunner.ChangeListener;

/**
 * Implements ChangeListener and declares no members of its own here.
 */
class LogoMigrationModel$1
  implements ChangeListener
{}
