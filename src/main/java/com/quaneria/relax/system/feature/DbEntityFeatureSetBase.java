/*
 * Declares a public class with no members that implements interface m.
 */
package com.quaneria.relax.system.feature;

import com.quaneria.common.data.objects.m;

public class DbEntityFeatureSetBase implements m
{
}
