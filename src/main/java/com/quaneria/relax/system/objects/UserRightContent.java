/*
 * Defines a memberless, serializable class implementing this package's interface j.
 */
package com.quaneria.relax.system.objects;

import java.io.Serializable;

public class UserRightContent implements j, Serializable
{
}
