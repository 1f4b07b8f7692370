/*
 * Public class declared with an empty body in the browser package.
 */
package com.quaneria.relax.system.browser;

public class ak  {
	
}
