package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.o;

/**
 * Defines a memberless class that implements the interface o.
 */
public class WorkCalendarRule implements o
{
}
