/*
 * Final class with no members, so it cannot be extended.
 */
package com.quaneria.relax.system.ext;

public final class c
{
}
