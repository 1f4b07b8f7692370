/*
 * Defines a memberless class implementing both the m and t interfaces.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.m;
import com.quaneria.common.data.objects.t;

public class CustomizationPackData implements m, t
{
}
