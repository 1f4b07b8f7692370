package com.quaneria.relax.system.objects;

/**
 * Marker of data objects that carry flags.
 */
public interface IDataObjectFlagType {
}
