/*
 * A persistent Excel import template: header fields that name the target screen, bean class,
 * import type and key columns, plus an ordered list of column entities that it owns through a
 * cascading one-to-many mapping. The key fields hold property paths, and validateClientSide checks
 * them against the columns' paths through indexOfColumn, with rules that differ by import type.
 * assignContent duplicates another template's header and columns into this one, giving each copied
 * column this template as its owner.
 */
package com.quaneria.erp.migration.objects;

import com.quaneria.base.impex.DataValidationResult;
import com.quaneria.base.interfaces.IDataObject;
import com.quaneria.base.interfaces.IDataObjectRefType;
import com.quaneria.base.string.ae;
import com.quaneria.relax.system.objects.ClientValidationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

/**
 * An Excel import template (Excel Veri Şablonu): the target screen, the columns of the file in
 * order, the keys that find existing records and the optional row script.
 */
@Entity
@Table(name = "G_XLSTEMPL")
@Keep
@KeepClassMembers
@KeepClassMemberNames
public class ExcelImportTemplate implements IDataObject, IDataObjectRefType, Serializable
{
	private static final long serialVersionUID = 1L;

	/** Severity of a validation error. */
	private static final int ERROR = 4;

	/**
	 * Generated identity; getReference_2 exposes the same value and is marked transient, so it has
	 * no column of its own.
	 */
	private Long m_Reference;
	private String m_Code;
	private String m_Description;
	/**
	 * validateClientSide requires colUniqueKey1 only for type 0 and colParentKey only for type 2.
	 */
	private int m_ImportType; // 0 regular, 1 feature set, 2 by lines
	private String m_DefaultFileName;
	private String m_WP;
	private String m_BeanClass;
	private int m_ClassType;
	private long m_ClassHash;
	/**
	 * The three key fields hold property paths, not titles; validation accepts a key only if some
	 * column has exactly that propertyPath.
	 */
	private String m_ColUniqueKey1;
	private String m_ColUniqueKey2;
	private String m_ColParentKey;
	private int m_ColOperation;
	private String m_ScriptCode;
	private byte[] m_ScriptData;
	/**
	 * Starts as an empty list, so indexOfColumn and validateClientSide work on a template that was
	 * never loaded; a new template fails validation until a column is added.
	 */
	private List<ExcelImportTemplateColumn> m_Lines = new ArrayList<>();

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

	@Override
	@Transient
	public Long getReference_2()
	{
		return m_Reference;
	}

	@Column(length = 100)
	public String getCode()
	{
		return m_Code;
	}
	public void setCode(String code)
	{
		m_Code = code;
	}

	@Column(length = 500)
	public String getDescription()
	{
		return m_Description;
	}
	public void setDescription(String description)
	{
		m_Description = description;
	}

	public int getImportType()
	{
		return m_ImportType;
	}
	public void setImportType(int importType)
	{
		m_ImportType = importType;
	}

	@Column(length = 200)
	public String getDefaultFileName()
	{
		return m_DefaultFileName;
	}
	public void setDefaultFileName(String defaultFileName)
	{
		m_DefaultFileName = defaultFileName;
	}

	@Column(length = 500)
	public String getWP()
	{
		return m_WP;
	}
	public void setWP(String wp)
	{
		m_WP = wp;
	}

	@Column(length = 500)
	public String getBeanClass()
	{
		return m_BeanClass;
	}
	public void setBeanClass(String beanClass)
	{
		m_BeanClass = beanClass;
	}

	public int getClassType()
	{
		return m_ClassType;
	}
	public void setClassType(int classType)
	{
		m_ClassType = classType;
	}

	public long getClassHash()
	{
		return m_ClassHash;
	}
	public void setClassHash(long classHash)
	{
		m_ClassHash = classHash;
	}

	@Column(length = 500)
	public String getColUniqueKey1()
	{
		return m_ColUniqueKey1;
	}
	public void setColUniqueKey1(String colUniqueKey1)
	{
		m_ColUniqueKey1 = colUniqueKey1;
	}

	@Column(length = 500)
	public String getColUniqueKey2()
	{
		return m_ColUniqueKey2;
	}
	public void setColUniqueKey2(String colUniqueKey2)
	{
		m_ColUniqueKey2 = colUniqueKey2;
	}

	@Column(length = 500)
	public String getColParentKey()
	{
		return m_ColParentKey;
	}
	public void setColParentKey(String colParentKey)
	{
		m_ColParentKey = colParentKey;
	}

	/** 1: the file starts with the operation (İşlem) column. */
	public int getColOperation()
	{
		return m_ColOperation;
	}
	public void setColOperation(int colOperation)
	{
		m_ColOperation = colOperation;
	}

	@Lob
	public String getScriptCode()
	{
		return m_ScriptCode;
	}
	public void setScriptCode(String scriptCode)
	{
		m_ScriptCode = scriptCode;
	}

	@Lob
	public byte[] getScriptData()
	{
		return m_ScriptData;
	}
	public void setScriptData(byte[] scriptData)
	{
		m_ScriptData = scriptData;
	}

	/**
	 * The column's owner field is the owning side, so a column is linked only if its owner is set;
	 * orphanRemoval deletes a column dropped from this list, and sortIndex ordering gives the
	 * file's column order.
	 */
	@OneToMany(mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@OrderBy("sortIndex")
	public List<ExcelImportTemplateColumn> getLines()
	{
		return m_Lines;
	}
	public void setLines(List<ExcelImportTemplateColumn> lines)
	{
		m_Lines = lines;
	}

	/**
	 * Copies the content of another template into this one: the header fields and new copies of
	 * its columns, owned by this template. The reference is not copied.
	 */
	public void assignContent(ExcelImportTemplate source, int a, int b)
	{
		m_Code = source.m_Code;
		m_Description = source.m_Description;
		m_ImportType = source.m_ImportType;
		m_DefaultFileName = source.m_DefaultFileName;
		m_WP = source.m_WP;
		m_BeanClass = source.m_BeanClass;
		m_ClassType = source.m_ClassType;
		m_ClassHash = source.m_ClassHash;
		m_ColUniqueKey1 = source.m_ColUniqueKey1;
		m_ColUniqueKey2 = source.m_ColUniqueKey2;
		m_ColParentKey = source.m_ColParentKey;
		m_ColOperation = source.m_ColOperation;
		m_ScriptCode = source.m_ScriptCode;
		// The script bytes are not cloned: both templates then refer to the same array, so
		// changing its contents shows in both.
		m_ScriptData = source.m_ScriptData;
		// A fresh list, so the source's list and column objects are never shared with this
		// template.
		m_Lines = new ArrayList<>();
		for (ExcelImportTemplateColumn column : source.m_Lines)
		{
			ExcelImportTemplateColumn copy = new ExcelImportTemplateColumn();
			copy.assignContent(column);
			// Without this the copy would still point at no owner, and the mappedBy side would not
			// link it to this template.
			copy.setOwner(this);
			m_Lines.add(copy);
		}
	}

	/** The index in the lines of the column with that property path, or -1. */
	public int indexOfColumn(String propertyPath)
	{
		// Linear scan in list order; with duplicate paths the first index wins, and a null path
		// never matches, so it gives -1. Example: paths "code", "name" give indexOfColumn("name")
		// == 1.
		for (int i = 0; i < m_Lines.size(); i++)
			if (propertyPath != null && propertyPath.equals(m_Lines.get(i).getPropertyPath()))
				return i;
		return -1;
	}

	/** The first problem that keeps the template from being saved, or null. */
	public DataValidationResult validateClientSide(ClientValidationType type)
	{
		// Checks run in a fixed order and only the first failure is returned, so fixing one error
		// can reveal the next. Example: a type 2 template with a code and columns but an empty
		// parent key returns the colParentKey error, while uniqueKey1 is never checked for it.
		if (ae.isEmpty(m_Code))
			return new DataValidationResult(ERROR, "code", "the template needs a code");
		if (m_Lines.isEmpty())
			return new DataValidationResult(ERROR, "lines", "the template needs at least one column");
		if (m_ImportType == 0)
		{
			if (ae.isEmpty(m_ColUniqueKey1))
				return new DataValidationResult(ERROR, "colUniqueKey1", "Regular templates need uniqueKey1");
			if (indexOfColumn(m_ColUniqueKey1) < 0)
				return new DataValidationResult(ERROR, "colUniqueKey1", "'" + m_ColUniqueKey1 + "' is not a column path");
		}
		// uniqueKey2 is optional for every import type, but when set it must name an existing
		// column path.
		if (!ae.isEmpty(m_ColUniqueKey2) && indexOfColumn(m_ColUniqueKey2) < 0)
			return new DataValidationResult(ERROR, "colUniqueKey2", "'" + m_ColUniqueKey2 + "' is not a column path");
		if (m_ImportType == 2)
		{
			if (ae.isEmpty(m_ColParentKey))
				return new DataValidationResult(ERROR, "colParentKey", "byLines templates need parentKey");
			if (indexOfColumn(m_ColParentKey) < 0)
				return new DataValidationResult(ERROR, "colParentKey", "'" + m_ColParentKey + "' is not a column path");
		}
		// Null means every check passed.
		return null;
	}
}
