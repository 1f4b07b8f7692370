package com.quaneria.erp.migration.mcp.orlang;

/**
 * Compiles a work product form event model into a class through the customization compiler.
 */
final class WpEventCompileJob
{



}
