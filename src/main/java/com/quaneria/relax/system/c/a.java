/*
 * Public class in this package declared with an empty body.
 */
package com.quaneria.relax.system.c;

public class a  {}
