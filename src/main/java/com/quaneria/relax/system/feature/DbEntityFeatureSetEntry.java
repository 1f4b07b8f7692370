/*
 * Declares a public class with no members that implements IFeatureDefinition and m.
 */
package com.quaneria.relax.system.feature;

import com.quaneria.bui.browser.IFeatureDefinition;
import com.quaneria.common.data.objects.m;

public class DbEntityFeatureSetEntry implements IFeatureDefinition, m
{
}
