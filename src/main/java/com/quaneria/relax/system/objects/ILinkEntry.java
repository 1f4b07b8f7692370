/*
 * Declares an empty interface; the explicit abstract modifier changes nothing.
 */
package com.quaneria.relax.system.objects;

public abstract interface ILinkEntry
{
	
}
