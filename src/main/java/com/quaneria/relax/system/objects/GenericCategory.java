/*
 * Maps the G_CATEGORY table as a JPA entity whose only state is the generated record number
 * inherited from DataObjectBase.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.IDataObjectPartialAssign;
import com.quaneria.common.data.objects.aa;
import com.quaneria.common.data.objects.m;
import com.quaneria.common.data.objects.v;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "G_CATEGORY")
public class GenericCategory extends DataObjectBase implements IDataObjectPartialAssign, aa, com.quaneria.common.data.objects.g, m, v
{
	private static final long serialVersionUID = 1L;
}
