package com.quaneria.relax.system.objects;

/**
 * How thoroughly a data object checks itself on the client before it is saved.
 */
public enum ClientValidationType
{
	NORMAL
}
