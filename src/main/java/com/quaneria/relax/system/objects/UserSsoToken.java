/*
 * Defines a memberless class implementing the m, o and s interfaces.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.m;
import com.quaneria.common.data.objects.o;
import com.quaneria.common.data.objects.s;

public class UserSsoToken implements m, o, s
{
}
