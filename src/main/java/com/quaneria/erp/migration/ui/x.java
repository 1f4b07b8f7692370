/*
 * Groups three static nested classes that declare no fields or methods.
 */
package com.quaneria.erp.migration.ui;

public class x  {
	static class a {}

	static class b {}

	static class c {}
}
