/*
 * Holds two static nested classes, neither of which declares members.
 */
package com.quaneria.erp.migration.ui;

public class y  {
	static class a {}

	static class b {}
}
