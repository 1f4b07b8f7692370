/*
 * Declares a class implementing c that holds two nested static classes, Factory1 and Factory2,
 * neither with members.
 */
package com.quaneria.erp.migration.model;

public class MigrationModelFactory implements c {

    static class Factory1 {

    }

    static class Factory2 {

    }

}
