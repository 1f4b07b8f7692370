/* Stand-in for the Orlang language's scope as the tools read it: the surrounding function, the variables, the $C/$P/$V/$F names, the functions and the creatable types. */
package com.quaneria.orlang.scope;

public abstract class OrlangScope
{
	/** The function whose body the script is, or null. */
	public abstract OrlangFunction getSurroundingFunction();

	public abstract Class<?> getScriptletClass();

	public abstract OrlangVariable[] getLocalVariablesInScopeAll();

	/** The $C{} names starting with prefix. */
	public abstract OrlangVariable[] getContextConstantNames(String prefix);

	/** The $P{} names starting with prefix. */
	public abstract OrlangVariable[] getParameterNames(String prefix);

	/** The $V{} names starting with prefix. */
	public abstract OrlangVariable[] getVariableNames(String prefix);

	/** The $F{} names starting with prefix. */
	public abstract OrlangVariable[] getFieldNames(String prefix);

	/** The top-level functions callable by name. */
	public abstract OrlangFunction[] getExportedFunctions();

	/** The types usable with new / typeof / as. */
	public abstract OrlangType[] getCreateableTypes();
}
