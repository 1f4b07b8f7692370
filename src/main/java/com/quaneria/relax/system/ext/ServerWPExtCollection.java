/*
 * Implements the i and o interfaces and declares no members of its own.
 */
package com.quaneria.relax.system.ext;

import com.quaneria.bui.wp.i;
import com.quaneria.bui.wp.o;

public class ServerWPExtCollection implements i, o
{
}
