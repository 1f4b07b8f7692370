/* Stand-in for the client framework's name helpers: unique generated class names. */
package com.quaneria.base.util;

import java.util.concurrent.atomic.AtomicLong;

public final class ae
{
	private static final AtomicLong ms_Counter = new AtomicLong();

	private ae()
	{
	}

	/** A Java identifier made from the base name and a counter, so generated classes never clash in one class loader. */
	public static String a(String baseName)
	{
		return baseName + "_" + ms_Counter.incrementAndGet();
	}
}
