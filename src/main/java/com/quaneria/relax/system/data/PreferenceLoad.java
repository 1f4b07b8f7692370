/*
 * Holds no members; it only implements the l interface and Serializable.
 */
package com.quaneria.relax.system.data;

import com.quaneria.common.rmi.interfaces.l;

import java.io.Serializable;

public class PreferenceLoad implements l,Serializable
{
}
