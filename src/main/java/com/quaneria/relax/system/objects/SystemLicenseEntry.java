/*
 * Defines a memberless class that implements the interface m.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.m;

public class SystemLicenseEntry implements m
{

}
