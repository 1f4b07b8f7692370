/*
 * Declares a class that implements IMigrationBeanProcessor and adds no members of its own.
 */
package com.quaneria.erp.migration.model;

public class MigrationBeanProcessor implements IMigrationBeanProcessor {

}
