/*
 * Defines a memberless class implementing the aa, m and v interfaces.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.aa;
import com.quaneria.common.data.objects.m;
import com.quaneria.common.data.objects.v;

public class WorkCalendar implements aa, m, v
{
}
