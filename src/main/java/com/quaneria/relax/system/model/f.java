package com.quaneria.relax.system.model;

/**
 * Marker of system models.
 */
public interface f {
}
