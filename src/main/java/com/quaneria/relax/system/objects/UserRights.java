package com.quaneria.relax.system.objects;

import com.quaneria.base.interfaces.o;
import com.quaneria.common.data.objects.m;
import com.quaneria.common.data.objects.n;

/**
 * Defines a memberless class implementing o, m, n and the system model interface e.
 */
public class UserRights implements o, m, n, com.quaneria.relax.system.model.e
{

}
