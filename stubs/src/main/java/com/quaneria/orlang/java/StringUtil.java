/* Stand-in for the Orlang utility variable StringUtil. */
package com.quaneria.orlang.java;

import com.quaneria.orlang.common.GtScriptHeader;

public final class StringUtil
{
	@GtScriptHeader(a = "text", b = "True when the text is null or empty.")
	public boolean isEmpty(String text)
	{
		return text == null || text.isEmpty();
	}

	@GtScriptHeader(a = "text", b = "The text without leading and trailing white space; null stays null.")
	public String trim(String text)
	{
		return text == null ? null : text.trim();
	}

	@GtScriptHeader(a = "text, length, padding", b = "The text padded on the left to the length.")
	public String padLeft(String text, int length, char padding)
	{
		StringBuilder padded = new StringBuilder(text == null ? "" : text);
		while (padded.length() < length)
			padded.insert(0, padding);
		return padded.toString();
	}
}
