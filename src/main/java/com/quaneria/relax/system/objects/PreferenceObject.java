/*
 * Defines a memberless class implementing the k, i and m interfaces.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.m;

public class PreferenceObject implements com.quaneria.base.interfaces.k, com.quaneria.common.data.objects.i, m 
{
}
