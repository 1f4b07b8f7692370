/*
 * Defines a memberless class that implements the interface aa.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.aa;

public class AccessConstraintRule implements aa
{
}
