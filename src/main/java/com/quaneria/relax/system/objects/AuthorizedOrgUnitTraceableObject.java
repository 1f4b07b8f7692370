/*
 * Defines a memberless class implementing the common data objects interface f.
 */
package com.quaneria.relax.system.objects;

public class AuthorizedOrgUnitTraceableObject implements com.quaneria.common.data.objects.f
{}
