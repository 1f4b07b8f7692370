/*
 * Declares a schema helper holding one nested class, Step1, without members.
 */
package com.quaneria.erp.migration.ui;

public class MigrationSchemaHelper {

    static class Step1 {

    }

}
