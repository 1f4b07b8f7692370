/*
 * Public class implementing e, with an empty class body.
 */
package com.quaneria.relax.system.b;

import com.quaneria.designer.report.e;

public class a implements e  {}
