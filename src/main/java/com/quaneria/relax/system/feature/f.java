/*
 * Declares class f and its nested static class a; both implement e and have no members.
 */
package com.quaneria.relax.system.feature;

public class f implements e {
	public static class a implements e {
	}
}
