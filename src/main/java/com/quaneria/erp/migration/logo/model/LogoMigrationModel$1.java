package com.quaneria.erp.migration.logo.model;

import com.quaneria.erp.migration.ui.t$b;

/**
 * Implements t$b and declares no members of its own here.
 */
class LogoMigrationModel$1
  implements t$b
{}
