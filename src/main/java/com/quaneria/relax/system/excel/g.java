/*
 * Declares no methods, so implementing it requires nothing.
 */
package com.quaneria.relax.system.excel;

public interface g
{
}
