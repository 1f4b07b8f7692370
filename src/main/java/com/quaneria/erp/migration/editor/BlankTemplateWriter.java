/*
 * Builds the blank import workbook from a column-ordered template copy and its screen, and writes
 * it out. create must run first, since addEmptyRows and write use the sheet, the styles and the
 * workbook that it makes. Each column gets a bold title in row 0, a width and a data format that
 * follow its property, and, when its values fit, a dropdown list. close releases the workbook.
 */
package com.quaneria.erp.migration.editor;

import com.quaneria.base.string.StringListItem;
import com.quaneria.base.string.StringListPlain;
import com.quaneria.base.string.ae;
import com.quaneria.erp.migration.objects.ExcelImportTemplate;
import com.quaneria.erp.migration.objects.ExcelImportTemplateColumn;
import com.quaneria.orlang.model.bf;
import com.quaneria.orlang.model.bg;
import com.quaneria.workbench.editor.ap;
import com.quaneria.workbench.wp.WPDefinition;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the blank .xlsx of an Excel import template: row 1 holds the column titles, each
 * column has the style of its property type, and enumeration columns offer their values as a
 * list.
 */
public class BlankTemplateWriter implements Closeable
{
	/** Excel refuses explicit lists longer than this. */
	private static final int MAX_LIST_LENGTH = 255;

	private final WPDefinition<?> m_Definition;
	private final ExcelImportTemplate m_Template;
	private XSSFWorkbook m_Workbook;
	private Sheet m_Sheet;
	/**
	 * One style per template column, at the same index; create fills it and addEmptyRows reads it.
	 */
	private CellStyle[] m_Styles;

	public BlankTemplateWriter(WPDefinition<?> wp, ExcelImportTemplate boundCopy)
	{
		m_Definition = wp;
		m_Template = boundCopy;
	}

	/** Creates the workbook with the header row, the column styles and the value lists. */
	public void create() throws Exception
	{
		m_Workbook = new XSSFWorkbook();
		m_Sheet = m_Workbook.createSheet();
		List<ExcelImportTemplateColumn> columns = m_Template.getLines();
		bg properties = new bg(m_Definition);
		CellStyle headerStyle = m_Workbook.createCellStyle();
		Font bold = m_Workbook.createFont();
		bold.setBold(true);
		headerStyle.setFont(bold);
		Row header = m_Sheet.createRow(0);
		m_Styles = new CellStyle[columns.size()];
		DataValidationHelper validations = m_Sheet.getDataValidationHelper();
		for (int i = 0; i < columns.size(); i++)
		{
			ExcelImportTemplateColumn column = columns.get(i);
			String title = ae.nonNull(column.getColumnTitle());
			header.createCell(i).setCellValue(title);
			header.getCell(i).setCellStyle(headerStyle);
			// Widths are in 1/256 of a character: the title length plus 4, kept between 12 and 255
			// characters. For example, "Amount" gives 6 + 4 = 10, raised to 12, so 12 * 256 =
			// 3072.
			m_Sheet.setColumnWidth(i, Math.min(255, Math.max(12, title.length() + 4)) * 256);
			String path = column.getPropertyPath();
			// Reserved "@" paths, such as the operation column, are not screen properties, so they
			// get no property and are formatted as text.
			bf property = ae.isEmpty(path) || path.startsWith("@") ? null : properties.a(path);
			m_Styles[i] = m_Workbook.createCellStyle();
			m_Styles[i].setDataFormat(m_Workbook.getCreationHelper().createDataFormat().getFormat(format(property)));

			// The column's own enumeration list wins over the list the screen gives for the
			// property.
			StringListPlain items = !ae.isEmpty(column.getEnumSlist()) ? new StringListPlain(column.getEnumSlist())
					: property != null ? ap.b(m_Definition, path) : null;
			if (items == null || items.d() == 0)
				continue;
			List<String> captions = new ArrayList<>();
			for (StringListItem item : items)
				captions.add(item.getText());
			// Captions joined with commas must stay within 255 characters. For example,
			// "insert,update" is 13. A longer list leaves the column with its style but no
			// dropdown.
			if (String.join(",", captions).length() > MAX_LIST_LENGTH)
				continue;
			// The list covers every row of an xlsx sheet except the header row.
			CellRangeAddressList range = new CellRangeAddressList(1, SpreadsheetVersion.EXCEL2007.getLastRowIndex(), i, i);
			m_Sheet.addValidationData(validations.createValidation(
					validations.createExplicitListConstraint(captions.toArray(new String[0])), range));
		}
	}

	/** Adds empty rows in the column styles. */
	public void addEmptyRows(int emptyRows)
	{
		// Rows start at 1 so the header row is kept; zero or a negative count adds no rows.
		for (int r = 1; r <= emptyRows; r++)
		{
			Row row = m_Sheet.createRow(r);
			for (int i = 0; i < m_Styles.length; i++)
				row.createCell(i).setCellStyle(m_Styles[i]);
		}
	}

	/** Writes the workbook, replacing an existing file. */
	public void write(File file) throws IOException
	{
		try (OutputStream out = new FileOutputStream(file))
		{
			m_Workbook.write(out);
		}
	}

	@Override
	public void close() throws IOException
	{
		// The workbook is null when create never ran.
		if (m_Workbook != null)
			m_Workbook.close();
	}

	/** The cell format of a property type: dates, numbers or text. */
	private static String format(bf property)
	{
		// A missing property gives no type and so falls through to text. Other primitives, such as
		// boolean or byte, also get text.
		Class<?> type = property != null ? property.e : null;
		if (type != null && Date.class.isAssignableFrom(type))
			return "yyyy-mm-dd";
		if (type != null && (Number.class.isAssignableFrom(type) || type == int.class || type == long.class
				|| type == double.class || type == float.class || type == short.class))
			return "General";
		return "@";
	}
}
