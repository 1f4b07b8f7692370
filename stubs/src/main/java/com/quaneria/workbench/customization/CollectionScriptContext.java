/* Stand-in for the client's onDefineSchema context (ctx): the schema builder of each record type the script names. */
package com.quaneria.workbench.customization;

import com.quaneria.orlang.common.GtScriptHeader;
import com.quaneria.relax.system.ext.schema.ExtSchemaBuilder;
import com.quaneria.relax.system.ext.schema.ExtSchemaModel;

import java.util.HashMap;
import java.util.Map;

public class CollectionScriptContext
{
	private final Map<String, ExtSchemaBuilder> builders = new HashMap<>();

	@GtScriptHeader(a = "code", b = "The schema builder of the record type with this code.")
	public ExtSchemaBuilder collection(String code)
	{
		return builders.computeIfAbsent(code, c -> new ExtSchemaBuilder(new ExtSchemaModel()));
	}
}
