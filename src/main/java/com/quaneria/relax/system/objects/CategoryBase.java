package com.quaneria.relax.system.objects;

import com.quaneria.base.common.y;
import com.quaneria.base.interfaces.ad;
import com.quaneria.common.data.objects.IDataObjectPartialAssign;
import com.quaneria.common.data.objects.z;

@SuppressWarnings("serial")
public abstract class CategoryBase implements y, ad, IDataObjectPartialAssign, com.quaneria.common.data.objects.y, z
{
}
