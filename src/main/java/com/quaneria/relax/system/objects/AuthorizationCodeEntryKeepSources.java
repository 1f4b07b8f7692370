/*
 * Defines a memberless class implementing j from this same package.
 */
package com.quaneria.relax.system.objects;

public class AuthorizationCodeEntryKeepSources implements j
{

}
