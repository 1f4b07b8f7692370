/*
 * Maps the G_AUTHCODE table as a JPA entity with a generated record number and a code of at most
 * 50 characters marked unique. getReference_2 returns the same field as getReference, but it is
 * transient, so only getReference maps the key column.
 */
package com.quaneria.relax.system.objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "G_AUTHCODE")
public class AuthorizationCode implements com.quaneria.common.data.objects.g
{
	private Long m_Reference;
	private String m_Code;

	public AuthorizationCode()
	{
	}

	/**
	 * The record number; rows are restricted by "authCode.reference".
	 */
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

	@Transient
	public Long getReference_2()
	{
		return m_Reference;
	}

	@Column(length = 50, unique = true)
	public String getCode()
	{
		return m_Code;
	}

	public void setCode(String code)
	{
		m_Code = code;
	}
}
