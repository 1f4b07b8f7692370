/* Stand-in for the client framework's IO and compiler-setting helpers. */
package com.quaneria.base.util;

import java.util.HashMap;
import java.util.Map;

public final class r
{
	private r()
	{
	}

	/** The JDT compiler options the client compiles generated code with (Java 17 source and target). */
	public static Map<String, String> c()
	{
		Map<String, String> options = new HashMap<>();
		options.put("org.eclipse.jdt.core.compiler.source", "17");
		options.put("org.eclipse.jdt.core.compiler.compliance", "17");
		options.put("org.eclipse.jdt.core.compiler.codegen.targetPlatform", "17");
		return options;
	}

	/** Reads the stream to its end. */
	public static byte[] a(java.io.InputStream in) throws java.io.IOException
	{
		return in.readAllBytes();
	}

	/** Closes quietly; null is ignored. */
	public static void a(java.io.Closeable closeable)
	{
		if (closeable == null) return;
		try
		{
			closeable.close();
		}
		catch (java.io.IOException e)
		{
			// closing quietly
		}
	}

	/** The file name with the extension (".xlsx"): an existing extension is replaced, otherwise it is appended. */
	public static String a(String name, String extension)
	{
		int dot = name.lastIndexOf('.');
		int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return (dot > separator + 1 ? name.substring(0, dot) : name) + extension;
	}
}
