package com.quaneria.relax.system.objects;

import com.quaneria.base.interfaces.IDataObject;
import com.quaneria.base.interfaces.IDataObjectRefType;
import com.quaneria.base.interfaces.aj;

/**
 * DataObjectBase extends this and overrides getReference_2 with the id mapping.
 */
public class DataObjectRoot implements IDataObject, IDataObjectRefType, aj
{
}
