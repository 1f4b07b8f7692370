/*
 * Declares an edit composite holding two nested scope classes, ScopeA and ScopeB, without members.
 */
package com.quaneria.erp.migration.ui;

public class MigrationExecutionScopeEditComposite {

    static class ScopeA {

    }

    static class ScopeB {

    }

}
