/*
 * Turns DataObjectRoot's record number into a generated JPA identifier for mapped subclasses.
 * getReference_2 is overridden only to carry the id, generation, descriptor and type annotations,
 * and it still returns the inherited field. The ProGuard keep annotations retain the class name
 * and its member names.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.base.markers.GtPropertyDescriptor;
import com.quaneria.base.markers.GtTypeOverride;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

@MappedSuperclass
@Keep
@KeepClassMembers
@KeepClassMemberNames
public class DataObjectBase extends DataObjectRoot
{	
	private static final long serialVersionUID = 1L;

	@Override
	@Id
	@GeneratedValue
	@GtPropertyDescriptor(a = "Kayıt No")
	@GtTypeOverride(a = Long.class)
	public Long getReference_2()
	{
		return super.getReference_2();
	}
}
