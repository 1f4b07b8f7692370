/* Stand-in for the client's customisation compile failure of one event: the failing entry and the reason as cause. */
package com.quaneria.common.customization.compiler;

public class CustomizationCompileEventException extends Exception
{
	private final transient Object model;

	public CustomizationCompileEventException(Object model, Throwable cause)
	{
		super(cause != null ? cause.getMessage() : null, cause);
		this.model = model;
	}

	/** The entry (or other model object) that failed. */
	public Object getModel()
	{
		return model;
	}
}
