/*
 * Defines an empty class with no members and no declared supertype.
 */
package com.quaneria.relax.system.objects;

public class UserAuthenticationLog
{

}
