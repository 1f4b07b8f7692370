/* Stand-in for the client's WP form event environment: a child scope of the customisation environment, filled per event. */
package com.quaneria.common.customization;

import com.quaneria.orlang.java.i;

public class g extends i
{
	/** The owner is the caller's context object; the stand-in keeps no use for it. */
	public g(i parent, Object owner)
	{
		super(parent);
	}
}
