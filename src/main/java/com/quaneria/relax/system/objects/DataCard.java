/*
 * Defines a memberless class implementing the f, g and h interfaces.
 */
package com.quaneria.relax.system.objects;

public class DataCard implements com.quaneria.common.data.objects.f, com.quaneria.common.data.objects.g,
		com.quaneria.common.data.objects.h
{	
}
