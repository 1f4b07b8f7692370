package com.quaneria.erp.migration.browser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * The workbook an import reads: a file on this computer or a workbook built in memory.
 */
public class ImportSource
{
	private final File m_File;
	private final byte[] m_Bytes;

	ImportSource(File file, byte[] bytes)
	{
		m_File = file;
		m_Bytes = bytes;
	}

	/** Opens the workbook (xls or xlsx) read-only. */
	public Workbook open() throws IOException
	{
		return m_File != null ? WorkbookFactory.create(m_File, null, true)
				: WorkbookFactory.create(new ByteArrayInputStream(m_Bytes));
	}

	/** For the log. */
	public String describe()
	{
		return m_File != null ? m_File.getAbsolutePath() : "rows (" + m_Bytes.length + " bytes in memory)";
	}
}
