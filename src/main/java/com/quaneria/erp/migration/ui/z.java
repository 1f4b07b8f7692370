/*
 * Holds three static nested classes with no members, and nothing else.
 */
package com.quaneria.erp.migration.ui;

public class z  {
	static class a {}

	static class b {}

	static class c {}
}
