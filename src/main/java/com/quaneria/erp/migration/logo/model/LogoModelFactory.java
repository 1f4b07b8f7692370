/*
 * Declares a public class in this model package with no members.
 */
package com.quaneria.erp.migration.logo.model;

public class LogoModelFactory
{
}
