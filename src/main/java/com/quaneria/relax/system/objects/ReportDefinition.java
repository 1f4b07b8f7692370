package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.n;
import com.quaneria.common.data.objects.t;

public class ReportDefinition implements com.quaneria.common.data.objects.i, n, t
{
}
