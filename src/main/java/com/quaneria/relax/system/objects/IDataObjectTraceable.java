/*
 * Declares a member-free interface combining IDataObject with the interface x.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.base.interfaces.IDataObject;
import com.quaneria.common.data.objects.x;

public interface IDataObjectTraceable extends IDataObject, x
{
}
