/*
 * Declares a details panel holding two nested classes, DetailsA and DetailsB, without members.
 */
package com.quaneria.erp.migration.ui;

public class MigrationDetailsPanel {

    static class DetailsA {

    }

    static class DetailsB {

    }

}
