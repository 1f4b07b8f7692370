/*
 * Abstract class with no members, so a subclass needs to implement nothing.
 */
package com.quaneria.relax.system.data;

public abstract class m
{
}
