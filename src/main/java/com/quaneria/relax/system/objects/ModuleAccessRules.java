/*
 * Defines a memberless class implementing IDataObjectCustomID and the aa interface.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.IDataObjectCustomID;
import com.quaneria.common.data.objects.aa;

public class ModuleAccessRules implements IDataObjectCustomID, aa
{
}
