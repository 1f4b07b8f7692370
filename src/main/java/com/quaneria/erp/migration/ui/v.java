/*
 * Holds only the nested class a, which implements ar and declares no members.
 */
package com.quaneria.erp.migration.ui;

import com.quaneria.jface.ar;

public class v  {
	public static class a implements ar {}
}
