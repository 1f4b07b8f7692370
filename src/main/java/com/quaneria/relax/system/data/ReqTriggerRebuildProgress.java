/*
 * Implements k without Serializable and declares no members of its own.
 */
package com.quaneria.relax.system.data;

import com.quaneria.common.rmi.interfaces.k;

public class ReqTriggerRebuildProgress implements k
{
}
