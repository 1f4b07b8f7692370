/* Stand-in for the Orlang language scope a script is compiled against: the surrounding function, the variables in reach, the scriptlet base class, its parameter class and the class loader. A scope may have a parent whose variables it sees. */
package com.quaneria.orlang.scope;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class l extends OrlangScope
{
	private final l                  parent;
	private final Map<String, af>    variables = new LinkedHashMap<>();
	private final Map<String, List<OrlangVariable>> namedValues = new LinkedHashMap<>();
	private OrlangFunction           surroundingFunction;
	private Class<?>                 scriptletClass;
	private Class<?>                 scriptletParamClass;
	private Class<?>[]               functionThrows;
	private ClassLoader              contextClassLoader;

	public l()
	{
		this(null);
	}

	public l(l parent)
	{
		this.parent = parent;
	}

	// ---- building the scope

	/** Adds a variable the script can use; a Java realisation (parameter or scriptlet field) of the same name must exist. */
	public af addVariable(String name, OrlangType type, String description, boolean readOnly)
	{
		af variable = new af(name, description, type, readOnly);
		variables.put(name, variable);
		return variable;
	}

	/** Makes the script the body of this function; its parameters become read-only variables. */
	public void setSurroundingFunction(OrlangFunction function)
	{
		surroundingFunction = function;
		for (OrlangParameter parameter : function.parameters())
			addVariable(parameter.name(), parameter.valueType(), parameter.description(), true);
	}

	/** Adds a $C / $P / $V / $F name (kind 'C', 'P', 'V' or 'F'). */
	public void addNamedValue(char kind, String name, OrlangType type, String description)
	{
		namedValues.computeIfAbsent(String.valueOf(kind), key -> new ArrayList<>())
				.add(new OrlangVariable(name, description, type, kind != 'V'));
	}

	public void setScriptletClass(Class<?> scriptletClass)
	{
		this.scriptletClass = scriptletClass;
	}

	public void setScriptletParamClass(Class<?> scriptletParamClass)
	{
		this.scriptletParamClass = scriptletParamClass;
	}

	public void setLocalFunctionThrows(Class<?>... throwsClasses)
	{
		this.functionThrows = throwsClasses;
	}

	public void setContextClassLoader(ClassLoader loader)
	{
		this.contextClassLoader = loader;
	}

	// ---- reading the scope

	/** The variable of that name in this scope or a parent, or null. */
	public af getLocalVariableInScope(String name)
	{
		af variable = variables.get(name);
		return variable != null || parent == null ? variable : parent.getLocalVariableInScope(name);
	}

	@Override
	public af[] getLocalVariablesInScopeAll()
	{
		Map<String, af> all = new LinkedHashMap<>();
		if (parent != null)
			for (af variable : parent.getLocalVariablesInScopeAll())
				all.put(variable.name(), variable);
		all.putAll(variables);
		return all.values().toArray(new af[0]);
	}

	@Override
	public OrlangFunction getSurroundingFunction()
	{
		return surroundingFunction != null || parent == null ? surroundingFunction : parent.getSurroundingFunction();
	}

	/** The exceptions the generated function declares; Exception when none is set. */
	public Class<?>[] getLocalFunctionThrows()
	{
		if (functionThrows != null)
			return functionThrows.clone();
		return parent != null ? parent.getLocalFunctionThrows() : new Class<?>[] { Exception.class };
	}

	@Override
	public Class<?> getScriptletClass()
	{
		if (scriptletClass != null)
			return scriptletClass;
		return parent != null ? parent.getScriptletClass() : Object.class;
	}

	public Class<?> getScriptletParamClass()
	{
		return scriptletParamClass != null || parent == null ? scriptletParamClass : parent.getScriptletParamClass();
	}

	public ClassLoader getContextClassLoader()
	{
		if (contextClassLoader != null)
			return contextClassLoader;
		return parent != null ? parent.getContextClassLoader() : getClass().getClassLoader();
	}

	@Override
	public OrlangVariable[] getContextConstantNames(String prefix)
	{
		return named('C', prefix);
	}

	@Override
	public OrlangVariable[] getParameterNames(String prefix)
	{
		return named('P', prefix);
	}

	@Override
	public OrlangVariable[] getVariableNames(String prefix)
	{
		return named('V', prefix);
	}

	@Override
	public OrlangVariable[] getFieldNames(String prefix)
	{
		return named('F', prefix);
	}

	/** The public methods of the scriptlet class, which a script calls by name. */
	@Override
	public OrlangFunction[] getExportedFunctions()
	{
		List<OrlangFunction> functions = new ArrayList<>();
		for (OrlangMember member : OrlangTypes.typeOf(getScriptletClass()).members(1))
			functions.add((OrlangFunction) member);
		return functions.toArray(new OrlangFunction[0]);
	}

	/** Every registered entity. */
	@Override
	public OrlangType[] getCreateableTypes()
	{
		List<OrlangType> types = new ArrayList<>();
		Class<?>[] entities = com.quaneria.base.model.a.a();
		if (entities != null)
			for (Class<?> entity : entities)
				types.add(OrlangTypes.typeOf(entity));
		return types.toArray(new OrlangType[0]);
	}

	private OrlangVariable[] named(char kind, String prefix)
	{
		List<OrlangVariable> found = new ArrayList<>();
		if (parent != null)
			found.addAll(List.of(parent.named(kind, prefix)));
		for (OrlangVariable variable : namedValues.getOrDefault(String.valueOf(kind), List.of()))
			if (prefix == null || variable.name().startsWith(prefix))
				found.add(variable);
		return found.toArray(new OrlangVariable[0]);
	}
}
