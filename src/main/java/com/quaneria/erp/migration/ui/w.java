/*
 * Groups four static nested classes, each declared without any members.
 */
package com.quaneria.erp.migration.ui;

public class w  {
	static class a {}

	static class b {}

	static class c {}

	static class d {}
}
