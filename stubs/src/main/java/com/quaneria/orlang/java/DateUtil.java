/* Stand-in for the Orlang utility variable DateUtil. */
package com.quaneria.orlang.java;

import com.quaneria.orlang.common.GtScriptHeader;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class DateUtil
{
	@GtScriptHeader(a = "", b = "Today at midnight.")
	public Date today()
	{
		return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	@GtScriptHeader(a = "date, days", b = "The date moved by the number of days.")
	public Date addDays(Date date, int days)
	{
		return Date.from(date.toInstant().plusSeconds(days * 86400L));
	}
}
