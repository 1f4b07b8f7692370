/*
 * Declares a public class d with no fields or methods.
 */
package com.quaneria.relax.system.feature;

public class d {
}
