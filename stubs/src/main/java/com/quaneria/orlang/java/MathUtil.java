/* Stand-in for the Orlang utility variable MathUtil. */
package com.quaneria.orlang.java;

import com.quaneria.orlang.common.GtScriptHeader;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MathUtil
{
	@GtScriptHeader(a = "value, digits", b = "The value rounded half up to the number of decimal digits.")
	public BigDecimal round(BigDecimal value, int digits)
	{
		return value == null ? null : value.setScale(digits, RoundingMode.HALF_UP);
	}

	@GtScriptHeader(a = "value", b = "The value, or zero when it is null.")
	public BigDecimal nvl(BigDecimal value)
	{
		return value == null ? BigDecimal.ZERO : value;
	}
}
