/* Stand-in for the Orlang scriptlet built by a script editor: its source text and compile result. */
package com.quaneria.orlang.base;

import com.quaneria.orlang.b.e;

public class y
{
	private final String script;
	private final e      unit;

	public y(String script, e unit)
	{
		this.script = script;
		this.unit = unit;
	}

	public String a()
	{
		return script;
	}

	public e b()
	{
		return unit;
	}
}
