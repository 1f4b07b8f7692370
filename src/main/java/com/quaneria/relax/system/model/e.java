package com.quaneria.relax.system.model;

/**
 * Marker of user-right models.
 */
public interface e {
}
