/*
 * Declares an empty public class with no fields or methods.
 */
package com.quaneria.erp.migration.mcp.report;

public class Messages {}
