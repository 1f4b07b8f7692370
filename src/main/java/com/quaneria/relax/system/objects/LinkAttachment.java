/*
 * Defines a memberless class implementing IDataObjectPartialAssign, four single-letter data object
 * interfaces and ILinkAttachment.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.IDataObjectPartialAssign;
import com.quaneria.common.data.objects.m;
import com.quaneria.common.data.objects.t;

public class LinkAttachment implements IDataObjectPartialAssign, com.quaneria.common.data.objects.f, com.quaneria.common.data.objects.l, m, t, ILinkAttachment
{
	
}
