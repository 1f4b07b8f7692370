/*
 * Declares a package-private class in this model package with no members.
 */
package com.quaneria.erp.migration.logo.model;

class LogoModelFactoryState
{
}
