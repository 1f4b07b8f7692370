package com.quaneria.relax.system.objects;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One row of the nested-set index of a category tree: a category lies under another when its
 * left and right bounds lie within the other's.
 */
@Entity
@Table(name = "G_CATEGORYNS")
public class GenericCategoryNs implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	/** The class name of the category. */
	@Column(length = 200)
	private String categoryClass;
	/** The record number of the category. */
	private Long category;
	private int lft;
	private int rgt;

	public GenericCategoryNs()
	{
	}

	public GenericCategoryNs(String categoryClass, Long category, int lft, int rgt)
	{
		this.categoryClass = categoryClass;
		this.category = category;
		this.lft = lft;
		this.rgt = rgt;
	}
}
