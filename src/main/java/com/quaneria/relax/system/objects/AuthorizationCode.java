package com.quaneria.relax.system.objects;

public class AuthorizationCode implements com.quaneria.common.data.objects.g
{
	/**
	 * A public no-argument constructor lets frameworks create instances by reflection.
	 */
	public AuthorizationCode()
	{
	}
}
