/* Stand-in for the client's WP form event entry: one event of a screen customisation with its Orlang script. */
package com.quaneria.common.customization;

import com.quaneria.orlang.scope.OrlangFunction;
import com.quaneria.orlang.scope.OrlangParameter;
import com.quaneria.orlang.scope.OrlangType;
import com.quaneria.orlang.scope.OrlangTypes;

public class WorkProductFormEventEntry
{
	private int    type;
	private String scriptCode;

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getScriptCode()
	{
		return scriptCode;
	}

	public void setScriptCode(String scriptCode)
	{
		this.scriptCode = scriptCode;
	}

	/** The event's method name, e.g. "onPropertyChange"; null for an unknown code. */
	public String c()
	{
		int index = WorkProductFormEventModel.indexOf(type);
		return index >= 0 ? WorkProductFormEventModel.METHOD_NAMES[index] : null;
	}

	/** The event's caption. */
	public String b()
	{
		int index = WorkProductFormEventModel.indexOf(type);
		return index >= 0 ? WorkProductFormEventModel.CAPTIONS[index] : null;
	}

	/** The returned value's class; null when the event returns nothing. */
	public Class<?> getReturnType()
	{
		int index = WorkProductFormEventModel.indexOf(type);
		return index >= 0 ? WorkProductFormEventModel.RETURN_TYPES[index] : null;
	}

	/** The signature shown to the user, e.g. "onPropertyChange(ctx)", with the ctx type for the bean when typed. */
	public String a(Class<?> beanClass, boolean typed)
	{
		return c() == null ? null : function(beanClass).signature(typed);
	}

	/** Fills the environment of this event for the bean: the script is the body of the event function. */
	public void a(g environment, Class<?> beanClass)
	{
		environment.setSurroundingFunction(function(beanClass));
	}

	private OrlangFunction function(Class<?> beanClass)
	{
		OrlangType returnType = getReturnType() != null ? OrlangTypes.typeOf(getReturnType()) : OrlangTypes.VOID;
		OrlangType contextType = OrlangTypes.typeOf(FormEventContext.class, beanClass);
		return new OrlangFunction(c(), b(), returnType,
				new OrlangParameter("ctx", "The event context; ctx.getBean() is the edited bean.", contextType));
	}
}
