package com.quaneria.relax.system.objects;

import com.quaneria.base.interfaces.an;
import com.quaneria.common.data.objects.n;
import com.quaneria.common.data.objects.t;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

@MappedSuperclass
public class DataCardBase extends DataObjectBase implements an, com.quaneria.common.data.objects.j, com.quaneria.common.data.objects.k, n, t
{
	private static final long serialVersionUID = 1L;

	private String m_Code;
	private transient String m_GeneratedCode;
	private transient int m_CodeEditPolicy;

	@Column(length = 50)
	public String getCode()
	{
		return m_Code;
	}

	public void setCode(String code)
	{
		m_Code = code;
	}

	/**
	 * The code the client last generated for this record (shown in the form before saving).
	 */
	@Transient
	public String getGeneratedCode()
	{
		return m_GeneratedCode;
	}

	public void setGeneratedCode(String generatedCode)
	{
		m_GeneratedCode = generatedCode;
	}

	/**
	 * The edit strategy of the record's numbering template, as the client read it when it created
	 * the record: 1 when the code may not be typed by hand.
	 */
	@Transient
	public int getCodeEditPolicy()
	{
		return m_CodeEditPolicy;
	}

	public void setCodeEditPolicy(int codeEditPolicy)
	{
		m_CodeEditPolicy = codeEditPolicy;
	}

	/**
	 * Records are numbered by the template named after their class.
	 */
	@Transient
	public String getNumberingTemplate()
	{
		return getClass().getName();
	}
}
