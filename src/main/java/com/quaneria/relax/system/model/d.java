/*
 * Declares a public interface d with no methods.
 */
package com.quaneria.relax.system.model;

public interface d {
}
