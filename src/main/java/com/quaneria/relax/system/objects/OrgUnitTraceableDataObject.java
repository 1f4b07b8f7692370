package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.r;

/** Entity implementation class for Entity: OrgUnitTraceableDataObject
 *
 */
public class OrgUnitTraceableDataObject implements r, IDataObjectFlagType
{
}
