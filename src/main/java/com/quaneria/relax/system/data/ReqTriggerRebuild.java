/*
 * Holds no members; it only implements the k interface and Serializable.
 */
package com.quaneria.relax.system.data;

import com.quaneria.common.rmi.interfaces.k;

import java.io.Serializable;

public class ReqTriggerRebuild implements k,Serializable
{
}
