/* Stand-in for the client's WP form event context (ctx): the bean being edited and the event's details. */
package com.quaneria.common.customization;

import com.quaneria.orlang.common.GtScriptHeader;

import java.util.ArrayList;
import java.util.List;

public class FormEventContext<B>
{
	private final B            bean;
	private final String       propertyName;
	private final List<String> errors = new ArrayList<>();

	public FormEventContext(B bean, String propertyName)
	{
		this.bean = bean;
		this.propertyName = propertyName;
	}

	@GtScriptHeader(a = "", b = "The bean the form edits.")
	public B getBean()
	{
		return bean;
	}

	@GtScriptHeader(a = "", b = "The property that changed (onPropertyChange), else null.")
	public String getPropertyName()
	{
		return propertyName;
	}

	@GtScriptHeader(a = "", b = "The error messages added so far.")
	public List<String> getErrors()
	{
		return errors;
	}

	@GtScriptHeader(a = "message", b = "Adds an error message; the form refuses to save while there is one.")
	public void addError(String message)
	{
		errors.add(message);
	}
}
