/*
 * Public class with no fields, constructors or methods declared in its body.
 */
package com.quaneria.erp.migration.wp;

public class WPMigrationImportAssociation  {
	
}
