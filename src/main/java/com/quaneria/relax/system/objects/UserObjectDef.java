/*
 * Maps the G_USEROBJECT table as an entity that adds a single byte array to DataObjectBase's
 * generated record number. The byte array is stored as a large object column.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.m;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "G_USEROBJECT")
public class UserObjectDef extends DataObjectBase implements m
{
	private static final long serialVersionUID = 1L;

	private byte[] m_ObjData;

	/**
	 * The serialized content of the object.
	 */
	@Lob
	public byte[] getObjData()
	{
		return m_ObjData;
	}

	public void setObjData(byte[] objData)
	{
		m_ObjData = objData;
	}
}
