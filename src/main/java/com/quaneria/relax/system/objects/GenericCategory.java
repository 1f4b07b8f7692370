package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.IDataObjectPartialAssign;
import com.quaneria.common.data.objects.aa;
import com.quaneria.common.data.objects.m;
import com.quaneria.common.data.objects.v;

public class GenericCategory implements IDataObjectPartialAssign, aa, com.quaneria.common.data.objects.g, m, v
{
}
