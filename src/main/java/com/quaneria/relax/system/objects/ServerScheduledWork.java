/*
 * Defines a memberless class that implements the interface t.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.t;

public class ServerScheduledWork implements t 
{
}
