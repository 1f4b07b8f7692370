/*
 * Defines a memberless class implementing the aa and n interfaces.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.aa;
import com.quaneria.common.data.objects.n;

public class HalfTraceDataObject implements aa, n
{
}
