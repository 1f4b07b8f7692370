/*
 * Declares a holder class implementing both p and a, adding no members of its own.
 */
package com.quaneria.erp.migration.ui;

public class MigrationScriptHolder implements com.quaneria.base.reflection.p, com.quaneria.erp.migration.script.a {

}
