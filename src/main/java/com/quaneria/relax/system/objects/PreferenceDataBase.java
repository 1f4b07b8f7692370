/*
 * Declares an abstract class with no members and no declared supertype.
 */
package com.quaneria.relax.system.objects;

public abstract class PreferenceDataBase
{
}
