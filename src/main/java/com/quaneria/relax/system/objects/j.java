package com.quaneria.relax.system.objects;

/**
 * Marker of entries that keep their sources.
 */
public interface j {
}
