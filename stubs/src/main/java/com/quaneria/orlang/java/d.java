/* Stand-in for the Orlang Java compilation unit: generated source, class name and compiled bytes. */
package com.quaneria.orlang.java;

import java.util.LinkedHashMap;
import java.util.Map;

public class d
{
	private final String javaCode;
	private final String className;
	private final String superClassName;
	private byte[]       bytes;
	private final Map<String, byte[]> classFiles = new LinkedHashMap<>();

	public d(String javaCode, String className, String superClassName)
	{
		this.javaCode = javaCode;
		this.className = className;
		this.superClassName = superClassName;
	}

	/** The generated class's fully qualified name. */
	public String a()
	{
		return className;
	}

	/** The generated class's bytes, null until compiled. */
	public byte[] b()
	{
		return bytes;
	}

	public void a(byte[] classBytes)
	{
		this.bytes = classBytes;
	}

	public String c()
	{
		return javaCode;
	}

	/** Every class the unit compiled to (the class and its nested classes), by binary name. */
	public Map<String, byte[]> classFiles()
	{
		return classFiles;
	}
}
