/*
 * Declares a public class with no members that implements IFeatureContainer and m.
 */
package com.quaneria.relax.system.feature;

import com.quaneria.bui.browser.IFeatureContainer;
import com.quaneria.common.data.objects.m;

public class DbEntityFeatureValueSet implements IFeatureContainer, m
{
}
