/*
 * Declares an abstract class b with no members that implements f.
 */
package com.quaneria.relax.system.model;

public abstract class b implements f {
}
