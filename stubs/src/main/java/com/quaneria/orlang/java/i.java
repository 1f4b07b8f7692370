/* Stand-in for the Orlang Java-backed environment: a scope whose scripts compile to Java classes loaded by its context class loader. */
package com.quaneria.orlang.java;

import com.quaneria.orlang.scope.l;

public class i extends l
{
	public i()
	{
		super();
	}

	public i(i parent)
	{
		super(parent);
	}
}
