/* Stand-in for the Orlang compile unit: its problems, the generated Java units and the generator. */
package com.quaneria.orlang.b;

import com.quaneria.orlang.java.d;
import com.quaneria.orlang.scope.v;

public class e
{
	private final v[]    problems;
	private d[]          units;
	private j            generator;

	/** The tree is not kept: only its problems and generated units are read. */
	public e(Object tree, v[] problems)
	{
		this.problems = problems;
	}

	public void a(d[] javaUnits)
	{
		this.units = javaUnits;
	}

	public void a(j javaGenerator)
	{
		this.generator = javaGenerator;
	}

	public v[] b()
	{
		return problems;
	}

	/** The first generated Java unit, or null. */
	public d c()
	{
		return (units != null && units.length > 0) ? units[0] : null;
	}

	/** The generator, null while the unit is not compiled. */
	public j e()
	{
		return generator;
	}
}
