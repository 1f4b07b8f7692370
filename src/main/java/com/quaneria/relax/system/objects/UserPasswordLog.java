/*
 * Defines a memberless class that implements the interface n.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.n;

public class UserPasswordLog implements n
{
}
