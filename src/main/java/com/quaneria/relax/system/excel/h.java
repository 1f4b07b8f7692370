/*
 * Declares no fields, constructors or methods beyond the implicit default constructor.
 */
package com.quaneria.relax.system.excel;

public class h
{
}
