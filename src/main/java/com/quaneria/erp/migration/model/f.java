package com.quaneria.erp.migration.model;

/**
 * Migration model marker interface.
 */
public interface f {
}
