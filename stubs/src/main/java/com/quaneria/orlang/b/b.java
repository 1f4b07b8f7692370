/* Stand-in for the Orlang parser's result: the parsed tree and its problems. */
package com.quaneria.orlang.b;

import com.quaneria.orlang.scope.v;

import java.util.List;

public class b
{
	private final Object  tree;
	private final List<v> problems;

	public b(Object tree, List<v> problems)
	{
		this.tree = tree;
		this.problems = problems;
	}

	public Object a()
	{
		return tree;
	}

	public List<v> b()
	{
		return problems;
	}
}
