/*
 * Final class with no members, so no other class can extend it.
 */
package com.quaneria.erp.migration.wp;

public final class a  {
	
}
