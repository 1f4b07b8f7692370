/*
 * Declares a public class with no members that implements interface w.
 */
package com.quaneria.relax.system.feature;

import com.quaneria.base.interfaces.w;

public class a implements w {
}
