/*
 * Declares a public model-package class with no fields or methods of its own.
 */
package com.quaneria.erp.migration.model;

public class ExcelImportTemplateColumnEx {

}
