/*
 * Maps the G_ORGUNIT table as an entity carrying only DataObjectBase's generated record number.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.common.data.objects.aa;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "G_ORGUNIT")
public class OrgUnitBase extends DataObjectBase implements aa
{
	private static final long serialVersionUID = 1L;
}
