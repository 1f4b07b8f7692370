package com.quaneria.erp.migration.browser;

import com.quaneria.base.string.ae;
import com.quaneria.erp.migration.objects.ExcelImportTemplate;
import com.quaneria.erp.migration.objects.ExcelImportTemplateColumn;
import com.quaneria.orlang.model.bf;
import com.quaneria.orlang.model.bg;
import com.quaneria.workbench.wp.WPDefinition;

import java.io.Closeable;
import java.util.Comparator;
import java.util.List;

/**
 * Binds a work copy of a template to its screen and readjusts its columns to the order the
 * file has: sorted by position, the operation column (İşlem) first when the template has one,
 * and missing titles taken from the property captions. The blank file, the rows workbook and
 * the header check of an import all read the columns through it.
 */
public class ColumnReader implements Closeable
{
	/** The reserved path of the operation column. */
	public static final String OPERATION_PATH = "@operation";
	/** The header of the operation column. */
	public static final String OPERATION_TITLE = "İşlem";
	/** The values of the operation column. */
	public static final String OPERATION_INSERT = "insert";
	public static final String OPERATION_UPDATE = "update";

	private final ExcelImportTemplate m_Template;
	private bg m_Properties;

	public ColumnReader(ExcelImportTemplate workCopy)
	{
		m_Template = workCopy;
	}

	/** Binds the columns to the screen's property model. */
	public void load(WPDefinition<?> wp)
	{
		m_Properties = new bg(wp);
	}

	/** Readjusts the work copy's columns in place. */
	public void parse()
	{
		List<ExcelImportTemplateColumn> lines = m_Template.getLines();
		lines.sort(Comparator.comparingInt(ExcelImportTemplateColumn::getSortIndex));
		if (m_Template.getColOperation() == 1 && (lines.isEmpty() || !OPERATION_PATH.equals(lines.get(0).getPropertyPath())))
		{
			ExcelImportTemplateColumn operation = new ExcelImportTemplateColumn();
			operation.setOwner(m_Template);
			operation.setPropertyPath(OPERATION_PATH);
			operation.setColumnTitle(OPERATION_TITLE);
			operation.setEnumSlist(OPERATION_INSERT + "~" + OPERATION_INSERT + "|" + OPERATION_UPDATE + "~" + OPERATION_UPDATE);
			lines.add(0, operation);
		}
		for (int i = 0; i < lines.size(); i++)
		{
			ExcelImportTemplateColumn column = lines.get(i);
			column.setSortIndex(i);
			if (ae.isEmpty(column.getColumnTitle()) && m_Properties != null && !ae.isEmpty(column.getPropertyPath()))
			{
				bf property = m_Properties.a(column.getPropertyPath());
				column.setColumnTitle(property != null && !ae.isEmpty(property.g) ? property.g : column.getPropertyPath());
			}
		}
	}

	/** The readjusted work copy. */
	public ExcelImportTemplate getResult()
	{
		return m_Template;
	}

	@Override
	public void close()
	{
		m_Properties = null;
	}
}
