/*
 * Describes the members of one Orlang type, found either by a type name or by a dotted path from a
 * variable in a target's scope, and uses OrlangEnvironmentDumper.describeType to build the JSON.
 * call gives 'type' precedence when both are supplied. resolveType needs no target, while
 * resolvePath needs the environment that resolveEnvironment gets by resolving the target inside
 * SwtUi.sync. Each lookup failure in these methods is raised as a ToolFailure and returned as an
 * error result.
 */
package com.quaneria.erp.migration.mcp.orlang;

import com.eclipsesource.json.JsonObject;
import com.quaneria.base.string.ae;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.orlang.scope.ab;
import com.quaneria.orlang.scope.af;
import com.quaneria.orlang.scope.j;
import com.quaneria.orlang.scope.l;
import com.quaneria.orlang.scope.u;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * orlang_describe_type: drill into one type when orlang_context did not expand it - a variable's properties,
 * a nested association, a library's function set. Either a dotted path from a variable in scope
 * ({@code ctx.bean.address}) or a type name ({@code FinParty}, {@code com.foo.Bar}).
 */
@Keep
@KeepClassMembers
public class OrlangDescribeTypeTool implements McpTool {

    @Override
    public String getName() {
        return "orlang_describe_type";
    }

    @Override
    public String getDescription() {
        return "Drill into one type that orlang_context did not expand: pass 'path' as a dotted property path from "
                + "a variable in scope (e.g. 'ctx.bean', 'ctx.bean.address', 'Lib.Query', 'StringUtil') or 'type' "
                + "as a class name (canonical, or a registered entity's simple name such as 'FinParty'). Returns "
                + "the type's properties and methods with signatures and descriptions. Uses the same target "
                + "arguments as orlang_context (editorId, or beanClass + event).";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject properties = new JsonObject();
        properties.add("path", OrlangContextTool.prop("string", "Dotted path from a variable in scope, e.g. 'ctx.bean.address'."));
        properties.add("type", OrlangContextTool.prop("string", "Class name, canonical or entity simple name."));
        properties.add("editorId", OrlangContextTool.prop("string", "Editor whose scope resolves 'path'."));
        properties.add("beanClass", OrlangContextTool.prop("string", "WP customization bean for the scope."));
        properties.add("collection", OrlangContextTool.prop("string", "Record type code: the scope of its open onDefineSchema editor."));
        properties.add("menu", OrlangContextTool.prop("string", "Menu extension id: the scope of its open onBuildMenu editor."));
        properties.add("event", OrlangContextTool.prop("string", "WP form event for the scope."));
        properties.add("maxMembersPerType", OrlangContextTool.prop("integer", "Cap on members listed (default 300)."));
        JsonObject schema = new JsonObject();
        schema.add("type", "object");
        schema.add("properties", properties);
        schema.add("additionalProperties", false);
        return schema;
    }

    @Override
    public McpToolResult call(JsonObject arguments) throws Exception {
        String path = MigrationMcpSupport.optString(arguments, "path");
        String type = MigrationMcpSupport.optString(arguments, "type");
        // At least 10 members are listed: 5 becomes 10, and the default is 300.
        int max = Math.max(10, MigrationMcpSupport.optInt(arguments, "maxMembersPerType", 300));
        if (path == null && type == null) {
            return McpToolResult.error("Provide 'path' or 'type'.");
        }
        try {
            // With both arguments, path is ignored and no target is resolved at all.
            j resolved = type != null ? resolveType(type) : resolvePath(resolveEnvironment(arguments), path);
            return McpToolResult.text(OrlangEnvironmentDumper.describeType(resolved, max).toString());
        } catch (MigrationMcpSupport.ToolFailure e) {
            return McpToolResult.error(e.getMessage());
        }
    }

    /**
     * Resolves the target and returns its scope, converting each failure, including an exception
     * thrown out of SwtUi.sync itself, into a ToolFailure so call reports it as an error result.
     */
    private static l resolveEnvironment(JsonObject arguments) throws MigrationMcpSupport.ToolFailure {
        String[] error = new String[1];
        OrlangTarget[] target = new OrlangTarget[1];
        try {
            SwtUi.sync(() -> {
                try {
                    target[0] = OrlangMcpSupport.resolveTarget(arguments);
                } catch (MigrationMcpSupport.ToolFailure f) {
                    error[0] = f.getMessage();
                }
            });
        } catch (Exception e) {
            throw new MigrationMcpSupport.ToolFailure(MigrationMcpSupport.messageOf(e));
        }
        if (error[0] != null) {
            throw new MigrationMcpSupport.ToolFailure(error[0]);
        }
        // A resolved target without a scope cannot resolve paths, so this is a failure rather than
        // an empty result.
        l environment = target[0].environment();
        if (environment == null) {
            throw new MigrationMcpSupport.ToolFailure("The editor has no scripting scope yet.");
        }
        return environment;
    }

    /** Dotted names as canonical class names, simple names as registered beans. */
    private static j resolveType(String name) throws MigrationMcpSupport.ToolFailure {
        Class<?> clazz = null;
        // A dot after the first character marks a qualified name: 'com.foo.Bar' takes this branch,
        // while 'FinParty' or '.Bar', with its dot at index 0, goes to the bean lookup.
        if (name.indexOf('.') > 0) {
            clazz = com.quaneria.base.model.a.c(name);
            // If the first lookup yields null, a second is tried, and a ClassNotFoundException or
            // runtime exception from it counts as not found.
            if (clazz == null) {
                try {
                    clazz = com.quaneria.base.model.a.b(name);
                } catch (ClassNotFoundException | RuntimeException e) {
                    clazz = null;
                }
            }
        } else {
            // simple name -> registered bean
            clazz = OrlangMcpSupport.resolveBeanClass(name);
        }
        if (clazz == null) {
            throw new MigrationMcpSupport.ToolFailure("Unknown type '" + name + "'.");
        }
        return u.a(clazz);
    }

    /** Walks a dotted path through the scope: the first segment is a variable, later segments are properties. */
    private static j resolvePath(l scope, String path) throws MigrationMcpSupport.ToolFailure {
        // Splits on literal dots: 'ctx.bean.address' gives ['ctx', 'bean', 'address'], with 'ctx'
        // looked up as a variable and the other two walked as properties.
        String[] segments = path.split("\\.");
        String rootName = segments[0].trim();
        // The direct scope lookup comes first; findLocal scans the full variable list only when it
        // returns null.
        af variable = scope.getLocalVariableInScope(rootName);
        if (variable == null) {
            variable = findLocal(scope, rootName);
        }
        if (variable == null) {
            throw new MigrationMcpSupport.ToolFailure("'" + rootName + "' is not a variable in scope. "
                    + "orlang_context lists the variables.");
        }
        j current = variable.cB_();
        for (int i = 1; i < segments.length; i++) {
            String property = segments[i].trim();
            // Empty segments, as in 'ctx..bean', are skipped, so that path resolves like
            // 'ctx.bean'.
            if (ae.isEmpty(property)) {
                continue;
            }
            // A null current type makes the member null, so the failure message names the type as
            // '?'.
            ab member = current == null ? null : current.a(null, property);
            if (member == null) {
                throw new MigrationMcpSupport.ToolFailure("'" + property + "' is not a property of "
                        + (current == null ? "?" : OrlangEnvironmentDumper.typeName(current)) + ".");
            }
            current = member.cB_();
        }
        // Also reached when a one-segment path names a variable whose own type is null.
        if (current == null) {
            throw new MigrationMcpSupport.ToolFailure("'" + path + "' has no resolvable type.");
        }
        return current;
    }

    /** Falls back to the full variable list of the scope. */
    private static af findLocal(l scope, String name) {
        // A null list means no match; null entries are skipped, and the first candidate whose d()
        // value equals name exactly, case included, is returned.
        af[] all = scope.getLocalVariablesInScopeAll();
        if (all == null) {
            return null;
        }
        for (af candidate : all) {
            if (candidate != null && name.equals(candidate.d())) {
                return candidate;
            }
        }
        return null;
    }
}
