package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.IDataObjectPartialAssign;

/** Entity implementation class for Entity: LinkSearchData
 *
 */
public class LinkSearchData implements IDataObjectPartialAssign, com.quaneria.common.data.objects.l, ILinkEntry
{
}
