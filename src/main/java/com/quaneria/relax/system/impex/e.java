/*
 * Declares a public class e with no fields or methods.
 */
package com.quaneria.relax.system.impex;

public class e {
}
