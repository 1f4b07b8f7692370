/*
 * Implements the query_list tool: it loads the saved query cards from the server in one call and
 * filters them in memory by a case-insensitive substring of code, description or root class. Up to
 * 'limit' matches become JSON summaries with their run scopes and, on request, their HQL. The
 * result reports both how many cards matched and how many were returned, so a caller can tell when
 * the limit cut the list short.
 */
package com.quaneria.erp.migration.mcp.query;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.base.string.ae;
import com.quaneria.common.rmi.ai;
import com.quaneria.common.rmi.interfaces.FactoryGetPageParams;
import com.quaneria.erp.base.objects.DataProjectionQuery;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;

import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.NullProgressMonitor;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/** Lists saved DataProjectionQuery cards with their run scopes. */
@Keep
@KeepClassMembers
public class QueryListTool implements McpTool {

    private static final int DEFAULT_LIMIT = 100;
    private static final int MAX_LIMIT = 500;

    public String getName() {
        return "query_list";
    }

    public String getDescription() {
        return "List the saved DataProjectionQuery (Veri Derleme Sorgusu) cards: reference, code, "
                + "description, type, root entity, record limit, run scopes "
                + "(report/odata/direct/desktop/mcp) and the AI description. 'filter' matches code, "
                + "description or root entity (case-insensitive). Set 'withHql' to include each "
                + "query's HQL text. Use a code with query_execute to run a saved query; to edit one, "
                + "ask the user to open it.";
    }

    public JsonObject getInputSchema() {
        JsonObject properties = new JsonObject();
        properties.add("filter", MigrationMcpSupport.schemaProp("string",
                "Substring of code, description or root entity."));
        properties.add("withHql", MigrationMcpSupport.schemaProp("boolean",
                "Include the HQL text (default false)."));
        properties.add("limit", MigrationMcpSupport.schemaProp("integer",
                "Maximum cards (default " + DEFAULT_LIMIT + ", max " + MAX_LIMIT + ")."));
        return MigrationMcpSupport.objectSchema(properties);
    }

    public McpToolResult call(JsonObject arguments) throws Exception {
        String filter = MigrationMcpSupport.optString(arguments, "filter");
        // Lower-cased once with Locale.ROOT, so every per-card comparison in contains folds case
        // the same way whatever the JVM's default locale is.
        String filterLower = filter != null ? filter.toLowerCase(Locale.ROOT) : null;
        boolean withHql = MigrationMcpSupport.optBoolean(arguments, "withHql", false);
        // Clamped into 1..MAX_LIMIT, with DEFAULT_LIMIT when absent: -5 becomes 1 and 1000 becomes
        // 500.
        int limit = Math.max(1, Math.min(MigrationMcpSupport.optInt(arguments, "limit", DEFAULT_LIMIT), MAX_LIMIT));

        FactoryGetPageParams params = FactoryGetPageParams.b(DataProjectionQuery.class, 0);
        ai loader = new ai(DataProjectionQuery.class, -1);
        List<DataProjectionQuery> all;
        try {
            // A load failure ends the call with an error result, and no partial list is returned.
            all = loader.a(new NullProgressMonitor(), params);
        } catch (Exception e) {
            return McpToolResult.error("Could not load the queries: " + MigrationMcpSupport.messageOf(e));
        }

        JsonArray queries = new JsonArray();
        int matched = 0;
        // A null list is treated as no cards, so matched and returned both come out 0.
        if (all != null) {
            for (DataProjectionQuery query : all) {
                // A card is kept when any one of the three fields contains the filter; with no
                // filter every card is kept.
                if (filterLower != null && !contains(query.getCode(), filterLower)
                        && !contains(query.getDescription(), filterLower)
                        && !contains(query.getRootClass(), filterLower)) {
                    continue;
                }
                // matched counts every matching card even past the limit. With 130 matches and
                // limit 100 the result shows matched 130 and returned 100; after the limit the
                // loop keeps running only to count.
                matched++;
                if (queries.size() >= limit) {
                    continue;
                }
                JsonObject card = new JsonObject();
                if (query.getReference() != null) {
                    card.add("reference", query.getReference().longValue());
                }
                MigrationMcpSupport.addIfSet(card, "code", query.getCode());
                MigrationMcpSupport.addIfSet(card, "description", query.getDescription());
                // Type 1 is shown as union; any other value is shown as query.
                card.add("type", query.getType() == 1 ? "union" : "query");
                MigrationMcpSupport.addIfSet(card, "rootClass", query.getRootClass());
                card.add("recordLimit", query.getRecordLimit());
                // Scopes are listed in a fixed order and only for the flags that are set, so an
                // empty array means the card is enabled for none of them.
                JsonArray scopes = new JsonArray();
                if (query.isForReport()) {
                    scopes.add("report");
                }
                if (query.isForOdata()) {
                    scopes.add("odata");
                }
                if (query.isForDirect()) {
                    scopes.add("direct");
                }
                if (query.isForDesktop()) {
                    scopes.add("desktop");
                }
                if (query.isForMcp()) {
                    scopes.add("mcp");
                }
                card.add("runScopes", scopes);
                MigrationMcpSupport.addIfSet(card, "mcpDescription", query.getMcpDescription());
                if (withHql) {
                    // The HQL text comes from getQueryCode and is included only when withHql is
                    // true.
                    MigrationMcpSupport.addIfSet(card, "hql", query.getQueryCode());
                }
                queries.add(card);
            }
        }

        JsonObject result = new JsonObject();
        result.add("matched", matched);
        result.add("returned", queries.size());
        result.add("queries", queries);
        return McpToolResult.text(result.toString());
    }

    /**
     * The needle must already be lower-case; only the value is lower-cased here, using Locale.ROOT
     * to match filterLower.
     */
    private static boolean contains(String value, String needle) {
        return !ae.isEmpty(value) && value.toLowerCase(Locale.ROOT).contains(needle);
    }
}
