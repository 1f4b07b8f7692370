/*
 * Defines a memberless class implementing the aa and f interfaces.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.aa;

public class RevisionEntry implements aa, com.quaneria.common.data.objects.f
{
	
}
