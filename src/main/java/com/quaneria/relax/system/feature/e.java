/*
 * Declares a public interface e with no methods.
 */
package com.quaneria.relax.system.feature;

public interface e {
}
