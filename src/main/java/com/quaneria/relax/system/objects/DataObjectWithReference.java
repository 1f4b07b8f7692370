package com.quaneria.relax.system.objects;

/**
 * A record whose code must be unique across the rows of another class, e.g. a subtype that shares
 * the code space of its base type.
 */
public interface DataObjectWithReference
{
	/**
	 * The class whose rows share the code space; null means the record's own class.
	 */
	Class<?> toLockingClass();
}
