package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.aa;

public class OrgUnitBase implements aa
{
}
