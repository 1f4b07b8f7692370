/*
 * Defines a memberless class implementing IDataObjectPartialAssign, l and ILinkEntry.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.IDataObjectPartialAssign;

public class LinkComment implements IDataObjectPartialAssign, com.quaneria.common.data.objects.l, ILinkEntry
{

}
