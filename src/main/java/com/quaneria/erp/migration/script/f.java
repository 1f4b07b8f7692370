package com.quaneria.erp.migration.script;

/**
 * Migration script marker interface.
 */
public interface f {
}
