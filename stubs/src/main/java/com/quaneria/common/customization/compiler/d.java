/* Stand-in for the client's customisation environments: the root environment every customisation script compiles in. */
package com.quaneria.common.customization.compiler;

import com.quaneria.orlang.java.DateUtil;
import com.quaneria.orlang.java.Lib;
import com.quaneria.orlang.java.MathUtil;
import com.quaneria.orlang.java.Scriptlet;
import com.quaneria.orlang.java.StringUtil;
import com.quaneria.orlang.java.i;
import com.quaneria.orlang.scope.OrlangTypes;

public final class d
{
	private d()
	{
	}

	/** A new root environment: the utility variables and Lib, the scriptlet base class and the customisation class loader. */
	public static i a()
	{
		i root = new i();
		root.setScriptletClass(Scriptlet.class);
		root.setContextClassLoader(d.class.getClassLoader());
		root.addVariable("StringUtil", OrlangTypes.typeOf(StringUtil.class), "Text helpers.", true);
		root.addVariable("DateUtil", OrlangTypes.typeOf(DateUtil.class), "Date helpers.", true);
		root.addVariable("MathUtil", OrlangTypes.typeOf(MathUtil.class), "Number helpers.", true);
		root.addVariable("Lib", OrlangTypes.typeOf(Lib.class), "The libraries: Lib.<Library>.<function>(...).", true);
		return root;
	}
}
