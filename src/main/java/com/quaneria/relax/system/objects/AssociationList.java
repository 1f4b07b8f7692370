/*
 * Defines a memberless, serializable class implementing the reflection interface h.
 */
package com.quaneria.relax.system.objects;

import java.io.Serializable;

public class AssociationList implements com.quaneria.base.reflection.h, Serializable
{
}
