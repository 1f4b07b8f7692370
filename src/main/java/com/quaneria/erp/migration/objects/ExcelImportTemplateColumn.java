package com.quaneria.erp.migration.objects;

import com.quaneria.base.impex.DataValidationResult;
import com.quaneria.base.string.ae;
import com.quaneria.relax.system.objects.ClientValidationType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

/**
 * One column of an Excel import template: the header the file carries, the property it fills
 * and how its value is applied.
 */
@Entity
@Table(name = "G_XLSTEMPLCOL")
@Keep
@KeepClassMembers
@KeepClassMemberNames
public class ExcelImportTemplateColumn implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long m_Reference;
	private ExcelImportTemplate m_Owner;
	private int m_SortIndex;
	private String m_ColumnTitle;
	private String m_PropertyPath;
	private int m_ApplyType; // 0 apply, 1 insert only, 2 update only, 10 ignore
	private int m_ResolveFailed; // 0 error, 1 warn, 10 ignore
	private String m_EnumSlist;

	@Id
	@GeneratedValue
	public Long getReference()
	{
		return m_Reference;
	}
	public void setReference(Long reference)
	{
		m_Reference = reference;
	}

	@ManyToOne
	public ExcelImportTemplate getOwner()
	{
		return m_Owner;
	}
	public void setOwner(ExcelImportTemplate owner)
	{
		m_Owner = owner;
	}

	/** The 0-based position in the file. */
	public int getSortIndex()
	{
		return m_SortIndex;
	}
	public void setSortIndex(int sortIndex)
	{
		m_SortIndex = sortIndex;
	}

	@Column(length = 200)
	public String getColumnTitle()
	{
		return m_ColumnTitle;
	}
	public void setColumnTitle(String columnTitle)
	{
		m_ColumnTitle = columnTitle;
	}

	@Column(length = 500)
	public String getPropertyPath()
	{
		return m_PropertyPath;
	}
	public void setPropertyPath(String propertyPath)
	{
		m_PropertyPath = propertyPath;
	}

	public int getApplyType()
	{
		return m_ApplyType;
	}
	public void setApplyType(int applyType)
	{
		m_ApplyType = applyType;
	}

	public int getResolveFailed()
	{
		return m_ResolveFailed;
	}
	public void setResolveFailed(int resolveFailed)
	{
		m_ResolveFailed = resolveFailed;
	}

	/** Accepted values as "Caption~tag|Caption~tag". */
	@Column(length = 4000)
	public String getEnumSlist()
	{
		return m_EnumSlist;
	}
	public void setEnumSlist(String enumSlist)
	{
		m_EnumSlist = enumSlist;
	}

	/** Copies everything but the reference and the owner. */
	public void assignContent(ExcelImportTemplateColumn source)
	{
		m_SortIndex = source.m_SortIndex;
		m_ColumnTitle = source.m_ColumnTitle;
		m_PropertyPath = source.m_PropertyPath;
		m_ApplyType = source.m_ApplyType;
		m_ResolveFailed = source.m_ResolveFailed;
		m_EnumSlist = source.m_EnumSlist;
	}

	/** The first problem that keeps the column from being saved, or null. */
	public DataValidationResult validateClientSide(ClientValidationType type)
	{
		if (ae.isEmpty(m_PropertyPath))
			return new DataValidationResult(4, "propertyPath", "the column needs a property path");
		if (ae.isEmpty(m_ColumnTitle))
			return new DataValidationResult(4, "columnTitle", "the column needs a title");
		return null;
	}
}
