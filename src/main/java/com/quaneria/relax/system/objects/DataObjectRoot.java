/*
 * Holds the record number in one Long field, read by getReference_2 and written by setReference_2,
 * and implements IDataObject, IDataObjectRefType and aj.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.base.interfaces.IDataObject;
import com.quaneria.base.interfaces.IDataObjectRefType;
import com.quaneria.base.interfaces.aj;

public class DataObjectRoot implements IDataObject, IDataObjectRefType, aj
{
	private Long m_Reference;

	/**
	 * The record number.
	 */
	public Long getReference_2()
	{
		return m_Reference;
	}

	public void setReference_2(Long reference)
	{
		m_Reference = reference;
	}
}
