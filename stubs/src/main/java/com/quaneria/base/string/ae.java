/* Stand-in for the client framework's string helpers: null-safe emptiness and normalisation. */
package com.quaneria.base.string;

public final class ae
{
	private ae()
	{
	}

	/** True for null or "". */
	public static boolean isEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	/** The trimmed text, or null when nothing is left. */
	public static String normalize(String value)
	{
		if (value == null) return null;
		String trimmed = value.trim();
		return trimmed.isEmpty() ? null : trimmed;
	}

	/** Trims every kind of white space at both ends, non-breaking spaces included; null stays null. */
	public static String trimFull(String value)
	{
		if (value == null) return null;
		int start = 0, end = value.length();
		while (start < end && isBlank(value.charAt(start)))
			start++;
		while (end > start && isBlank(value.charAt(end - 1)))
			end--;
		return value.substring(start, end);
	}

	private static boolean isBlank(char c)
	{
		return Character.isWhitespace(c) || Character.isSpaceChar(c);
	}

	/** Lower-cases with the default locale; null stays null. */
	public static String toLowerCase(String value)
	{
		return value == null ? null : value.toLowerCase(java.util.Locale.getDefault());
	}

	/** Null-safe equals. */
	public static boolean areEqual(String s1, String s2)
	{
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	/** Null-safe equals ignoring case. */
	public static boolean areEqualNoCase(String s1, String s2)
	{
		return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
	}

	/** "" for null, otherwise the text. */
	public static String nonNull(String value)
	{
		return value == null ? "" : value;
	}

	/** The text as a safe file name: characters not allowed in file names become '_'; null stays null. */
	public static String makeFileName(String value)
	{
		if (value == null) return null;
		return value.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}
}
