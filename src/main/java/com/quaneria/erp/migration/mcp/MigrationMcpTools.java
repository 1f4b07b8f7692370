/*
 * Registers a fixed set of MCP tool objects with the client MCP service, covering migration
 * mappings, Orlang scripts, queries, reports and Excel import. register() first checks a flag,
 * then looks up the service class by name without initializing it, and only then calls
 * registerTools(). registerTools() constructs each tool and hands it to
 * McpClientService.registerTool in a fixed order. Both public methods are static synchronized, so
 * the flag they share is read and set under the class lock, and concurrent callers cannot both run
 * registerTools() after the flag is set.
 */
package com.quaneria.erp.migration.mcp;

import com.quaneria.erp.migration.mcp.excel.ExcelImportRunTool;
import com.quaneria.erp.migration.mcp.excel.ExcelImportStatusTool;
import com.quaneria.erp.migration.mcp.excel.ExcelImportTargetsTool;
import com.quaneria.erp.migration.mcp.excel.ExcelTemplateFileTool;
import com.quaneria.erp.migration.mcp.excel.ExcelTemplateGetTool;
import com.quaneria.erp.migration.mcp.excel.ExcelTemplateListTool;
import com.quaneria.erp.migration.mcp.excel.ExcelTemplateSaveTool;
import com.quaneria.erp.migration.mcp.orlang.OrlangCompileTool;
import com.quaneria.erp.migration.mcp.orlang.OrlangContextTool;
import com.quaneria.erp.migration.mcp.orlang.OrlangDescribeTypeTool;
import com.quaneria.erp.migration.mcp.orlang.OrlangFocusTool;
import com.quaneria.erp.migration.mcp.orlang.OrlangGetScriptTool;
import com.quaneria.erp.migration.mcp.orlang.OrlangSetScriptTool;
import com.quaneria.erp.migration.mcp.query.QueryCompileTool;
import com.quaneria.erp.migration.mcp.query.QueryContextTool;
import com.quaneria.erp.migration.mcp.query.QueryExecuteTool;
import com.quaneria.erp.migration.mcp.query.QueryFocusTool;
import com.quaneria.erp.migration.mcp.query.QueryGetTool;
import com.quaneria.erp.migration.mcp.query.QueryListTool;
import com.quaneria.erp.migration.mcp.query.QuerySetTool;
import com.quaneria.erp.migration.mcp.report.ReportContextTool;
import com.quaneria.erp.migration.mcp.report.ReportGetTool;
import com.quaneria.erp.migration.mcp.report.ReportPageTool;
import com.quaneria.erp.migration.mcp.report.ReportPreviewTool;
import com.quaneria.erp.migration.mcp.report.ReportPublishTool;
import com.quaneria.relax.client.mcp.McpClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Entry point for registering the migration project MCP tools with the client's
 * MCP server.
 * <p>
 * Registration is guarded by a runtime lookup of {@code McpClientService}. When
 * the client MCP server bundle is absent, no migration MCP tools are registered
 * and {@link #register()} returns {@code false}.
 */
@Keep
@KeepClassMembers
public final class MigrationMcpTools {

	private static final Logger log = LoggerFactory.getLogger(MigrationMcpTools.class);

	/**
	 * Must stay equal to the fully qualified name of the imported McpClientService.
	 * isMcpAvailable() looks the class up by this string, so a rename that misses it makes
	 * register() report the bundle as absent.
	 */
	private static final String MCP_SERVICE_CLASS = "com.quaneria.relax.client.mcp.McpClientService";

	/**
	 * Set to true only after registerTools() returns without throwing. It is read and written only
	 * inside the two static synchronized methods.
	 */
	private static boolean ms_Registered;

	/**
	 * Static-only holder; the private constructor prevents instances.
	 */
	private MigrationMcpTools() {
	}

	/**
	 * Registers the migration MCP tools if the MCP bundle is present.
	 *
	 * @return {@code true} if the tools are registered (now or on a prior call);
	 *         {@code false} if the MCP bundle is absent or registration failed.
	 */
	public static synchronized boolean register() {
		// A repeat call after a successful registration returns here, so this method never hands
		// the tools to the service a second time.
		if (ms_Registered)
			return true;
		if (!isMcpAvailable()) {
			log.info("Client MCP server bundle is not installed; migration MCP tools not registered.");
			return false;
		}
		// Throwable rather than Exception is caught, so errors such as a linkage failure while
		// constructing a tool are logged and turned into false instead of reaching the caller. The
		// flag stays false, so a later call runs registerTools() again from the start.
		try {
			registerTools();
			ms_Registered = true;
			log.info("Migration MCP tools registered on the client MCP server.");
			return true;
		} catch (Throwable e) {
			log.error("Migration MCP tools could not be registered", e);
			return false;
		}
	}

	public static synchronized boolean isRegistered() {
		return ms_Registered;
	}

	/**
	 * Tools are constructed and registered one after another. If a constructor or registration
	 * throws, the tools before it have already been passed to the service and the rest are not
	 * reached.
	 */
	private static void registerTools() {
		McpClientService.registerTool(new MigrationFocusTool());

		McpClientService.registerTool(new MigrationProjectInfoTool());
		McpClientService.registerTool(new MigrationGetMappingTool());
		McpClientService.registerTool(new MigrationGetValidationTool());
		McpClientService.registerTool(new MigrationSetMappingTool());
		McpClientService.registerTool(new MigrationPreviewSqlTool());
		McpClientService.registerTool(new MigrationCompileScriptsTool());

		McpClientService.registerTool(new OrlangFocusTool());
		McpClientService.registerTool(new OrlangContextTool());
		McpClientService.registerTool(new OrlangDescribeTypeTool());
		McpClientService.registerTool(new OrlangGetScriptTool());
		McpClientService.registerTool(new OrlangSetScriptTool());
		McpClientService.registerTool(new OrlangCompileTool());

		McpClientService.registerTool(new QueryFocusTool());
		McpClientService.registerTool(new QueryListTool());
		McpClientService.registerTool(new QueryContextTool());
		McpClientService.registerTool(new QueryGetTool());
		McpClientService.registerTool(new QuerySetTool());
		McpClientService.registerTool(new QueryCompileTool());
		McpClientService.registerTool(new QueryExecuteTool());

		McpClientService.registerTool(new ReportContextTool());
		McpClientService.registerTool(new ReportGetTool());
		McpClientService.registerTool(new ReportPublishTool());
		McpClientService.registerTool(new ReportPreviewTool());
		McpClientService.registerTool(new ReportPageTool());

		McpClientService.registerTool(new ExcelTemplateListTool());
		McpClientService.registerTool(new ExcelTemplateGetTool());
		McpClientService.registerTool(new ExcelImportTargetsTool());
		McpClientService.registerTool(new ExcelTemplateSaveTool());
		McpClientService.registerTool(new ExcelTemplateFileTool());
		McpClientService.registerTool(new ExcelImportRunTool());
		McpClientService.registerTool(new ExcelImportStatusTool());
	}

	private static boolean isMcpAvailable() {
		try {
			// Passing false for initialize loads the class without running its static
			// initializers. Any Throwable, not only ClassNotFoundException, is treated as the
			// bundle being absent.
			Class.forName(MCP_SERVICE_CLASS, false, MigrationMcpTools.class.getClassLoader());
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
