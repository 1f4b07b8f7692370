/*
 * Abstract class with no members; only a subclass can be instantiated.
 */
package com.quaneria.relax.system.browser;

public abstract class z  {
	
}
