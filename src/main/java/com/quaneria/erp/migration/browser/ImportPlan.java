package com.quaneria.erp.migration.browser;

import com.quaneria.base.d.d;
import com.quaneria.base.string.ae;
import com.quaneria.common.rmi.interfaces.FactoryReadParams;
import com.quaneria.erp.migration.excel.script.RowScriptCompiler;
import com.quaneria.erp.migration.objects.ExcelImportTemplate;
import com.quaneria.erp.migration.objects.ExcelImportTemplateColumn;
import com.quaneria.orlang.model.bg;
import com.quaneria.workbench.common.ai;
import com.quaneria.workbench.wp.WPDefinition;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * What an import runs with: the full template and its screen, checked before any row is read.
 */
public class ImportPlan
{
	private final ExcelImportTemplate m_Header;
	private ExcelImportTemplate m_Content;
	private WPDefinition<?> m_Definition;

	/** @param template the template as a list read gives it (header fields only) */
	public ImportPlan(ExcelImportTemplate template)
	{
		m_Header = template;
	}

	/**
	 * The template check: reads the full template, finds its screen and checks that every
	 * column path is a property of the screen and that the keys are columns. A row script that
	 * has source but no compiled data is compiled. Problems go to the console as warnings.
	 *
	 * @return false when the template cannot be run
	 */
	public boolean validate(IProgressMonitor monitor, d console) throws Exception
	{
		ExcelImportTemplate full = (ExcelImportTemplate) ai.a(monitor, ExcelImportTemplate.class,
				new FactoryReadParams(ExcelImportTemplate.class, -1, m_Header.getReference()));
		if (full == null)
		{
			console.b("Template " + m_Header.getCode() + " could not be read; it may have been deleted.");
			return false;
		}
		if (full.getImportType() == 1)
		{
			console.b("Feature set templates cannot be run here.");
			return false;
		}
		WPDefinition<?> wp = TemplateScreen.of(full);
		if (wp == null)
		{
			console.b("The template's screen (" + full.getBeanClass() + ") is not registered in this client.");
			return false;
		}
		if (full.getLines().isEmpty())
		{
			console.b("The template has no columns.");
			return false;
		}
		boolean ok = true;
		bg properties = new bg(wp);
		for (ExcelImportTemplateColumn column : full.getLines())
		{
			String path = column.getPropertyPath();
			if (ae.isEmpty(path) || !path.startsWith("@") && properties.a(path) == null)
			{
				console.b("Column '" + column.getColumnTitle() + "': '" + path + "' is not a property of " + wp.getBrowserTitle() + ".");
				ok = false;
			}
		}
		String[][] keys = { { "uniqueKey1", full.getColUniqueKey1() }, { "uniqueKey2", full.getColUniqueKey2() },
				{ "parentKey", full.getColParentKey() } };
		for (String[] key : keys)
			if (!ae.isEmpty(key[1]) && full.indexOfColumn(key[1]) < 0)
			{
				console.b(key[0] + " '" + key[1] + "' is not a column of the template.");
				ok = false;
			}
		if (full.getImportType() == 0 && ae.isEmpty(full.getColUniqueKey1()))
		{
			console.b("The template has no uniqueKey1, so existing records cannot be found.");
			ok = false;
		}
		if (full.getImportType() == 2 && ae.isEmpty(full.getColParentKey()))
		{
			console.b("The byLines template has no parentKey.");
			ok = false;
		}
		if (!ae.isEmpty(full.getScriptCode()) && (full.getScriptData() == null || full.getScriptData().length == 0))
		{
			String error = new RowScriptCompiler().compile(full, wp.getItemClass());
			if (error != null)
				console.b("The row script does not compile; the rows are imported without it.\n" + error);
		}
		m_Content = full;
		m_Definition = wp;
		if (ok)
			console.a("Template " + full.getCode() + ": " + full.getLines().size() + " columns into " + wp.getBrowserTitle() + ".");
		return ok;
	}

	/** The target screen, after {@link #validate}. */
	public WPDefinition<?> getDefinition()
	{
		return m_Definition;
	}

	/** The full template, after {@link #validate}. */
	public ExcelImportTemplate getContent()
	{
		return m_Content;
	}

	public static ImportSource fromFile(File file)
	{
		return new ImportSource(file, null);
	}

	public static ImportSource fromBytes(byte[] xlsx)
	{
		return new ImportSource(null, xlsx);
	}
}
