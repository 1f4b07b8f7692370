/*
 * Declares a serializable public class with no members that implements interface l.
 */
package com.quaneria.relax.system.model;

import com.quaneria.common.rmi.interfaces.l;

import java.io.Serializable;

public class SideFilteredSummaryReq implements l, Serializable {
}
