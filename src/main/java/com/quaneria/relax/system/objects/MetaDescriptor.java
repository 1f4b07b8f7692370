/*
 * Defines a memberless class implementing the bui meta interface d.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.bui.meta.d;

public class MetaDescriptor implements d
{
}
