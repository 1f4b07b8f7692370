/* Stand-in for the Orlang Java bridge's scriptlet base class: generated script classes extend it and reach the utility variables through its fields. */
package com.quaneria.orlang.java;

public abstract class Scriptlet
{
	public final StringUtil StringUtil = new StringUtil();
	public final DateUtil   DateUtil   = new DateUtil();
	public final MathUtil   MathUtil   = new MathUtil();
	public final Lib        Lib        = new Lib();
}
