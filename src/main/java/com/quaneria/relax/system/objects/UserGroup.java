/*
 * Defines a memberless class implementing the acl interface a, plus o, aa and t.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.base.interfaces.o;
import com.quaneria.common.data.objects.aa;
import com.quaneria.common.data.objects.t;

@SuppressWarnings("serial")
public class UserGroup implements com.quaneria.base.acl.a, o, aa, t
{
}
