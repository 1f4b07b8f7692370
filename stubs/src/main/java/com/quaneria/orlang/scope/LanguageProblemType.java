/* Stand-in for the Orlang language's problem severity. */
package com.quaneria.orlang.scope;

public enum LanguageProblemType
{
	ERROR, WARN
}
