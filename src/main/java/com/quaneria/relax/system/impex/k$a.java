/*
 * Declares a public class k$a with no fields or methods.
 */
package com.quaneria.relax.system.impex;

public class k$a
{
}
