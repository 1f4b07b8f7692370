/*
 * Declares a public class g with no fields or methods.
 */
package com.quaneria.relax.system.model;

public class g {
}
