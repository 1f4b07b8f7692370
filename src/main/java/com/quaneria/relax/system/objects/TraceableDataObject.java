/*
 * Defines a memberless class implementing IDataObjectTraceHistory, aa, n, x and
 * IDataObjectTraceable, which itself extends x.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.IDataObjectTraceHistory;
import com.quaneria.common.data.objects.aa;
import com.quaneria.common.data.objects.n;
import com.quaneria.common.data.objects.x;

public class TraceableDataObject implements IDataObjectTraceHistory, aa, n, x, IDataObjectTraceable
{
}
