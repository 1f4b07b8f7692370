/*
 * Public class declaring nothing beyond the implicit default constructor.
 */
package com.quaneria.relax.system.b;

public class b  {
	
}
