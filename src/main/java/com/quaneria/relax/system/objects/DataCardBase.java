package com.quaneria.relax.system.objects;

import com.quaneria.base.interfaces.an;
import com.quaneria.common.data.objects.n;
import com.quaneria.common.data.objects.t;

public class DataCardBase implements an, com.quaneria.common.data.objects.j, com.quaneria.common.data.objects.k, n, t
{
}
