/*
 * Defines a memberless class implementing the ad and m interfaces.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.base.interfaces.ad;
import com.quaneria.common.data.objects.m;

public class ModuleAccessRuleEntry implements ad, m
{
}
