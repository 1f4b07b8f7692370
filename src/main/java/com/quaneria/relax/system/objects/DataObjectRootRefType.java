/*
 * Declares a memberless abstract class implementing six interfaces, including Caffeine's c.
 */
package com.quaneria.relax.system.objects;

import com.github.benmanes.caffeine.cache.c;
import com.quaneria.base.interfaces.ag;
import com.quaneria.base.interfaces.p;

public abstract class DataObjectRootRefType implements c, ag, p, com.quaneria.base.model.h, com.quaneria.bui.model.i, com.quaneria.common.data.ag 
{
}
