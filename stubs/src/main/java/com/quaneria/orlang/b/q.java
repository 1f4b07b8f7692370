/* Stand-in for the Orlang problem helpers. */
package com.quaneria.orlang.b;

import com.quaneria.orlang.scope.LanguageProblemType;
import com.quaneria.orlang.scope.v;

public final class q
{
	private q()
	{
	}

	/** True when any problem is an error. */
	public static boolean a(v[] problems)
	{
		if (problems == null) return false;
		for (v problem : problems)
			if (problem != null && problem.d() == LanguageProblemType.ERROR) return true;
		return false;
	}
}
