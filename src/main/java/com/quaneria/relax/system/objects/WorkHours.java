package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.aa;
import com.quaneria.common.data.objects.v;

/**
 * Defines a memberless class implementing the aa and v interfaces.
 */
public class WorkHours implements aa, v
{
}
