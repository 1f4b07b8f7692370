/*
 * Declares a serializable public class with no members that implements t and d.
 */
package com.quaneria.relax.system.feature;

import com.quaneria.base.common.t;

import java.io.Serializable;

public class DbFeatureEditOptionBase implements t, com.quaneria.base.interfaces.d, Serializable
{
}
