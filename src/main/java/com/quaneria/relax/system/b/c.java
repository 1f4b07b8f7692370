/*
 * Public class with an empty body and only a default constructor.
 */
package com.quaneria.relax.system.b;

public class c  {
	
}
