/*
 * Declares a public class with no members that implements interface t.
 */
package com.quaneria.relax.system.feature;

import com.quaneria.common.data.objects.t;

public class DbEntityFeatureSet implements t
{
}
