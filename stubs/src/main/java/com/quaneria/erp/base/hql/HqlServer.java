/*
 * Stand-in for the ERP server's HQL service, run in process on the ERP-server stand-in's SessionFactory: compiles query
 * code into its result schema (Hibernate's query plan) and runs previews (Command 2) and saved cards (Command 5)
 * read-only, with bound and coerced parameters and a row limit.
 */
package com.quaneria.erp.base.hql;

import com.quaneria.bui.model.BasicDataColumnMeta;
import com.quaneria.bui.model.BasicQueryParameter;
import com.quaneria.bui.model.BasicRemoteDataset;
import com.quaneria.erp.base.cmd.TxHqlOperation;
import com.quaneria.erp.base.objects.DataProjectionQuery;
import com.quaneria.erp.base.query.f;
import com.quaneria.relax.client.ErpServer;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;
import org.hibernate.QueryException;
import org.hibernate.Session;
import org.hibernate.engine.query.spi.HQLQueryPlan;
import org.hibernate.engine.query.spi.ReturnMetadata;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.hql.internal.antlr.HqlTokenTypes;
import org.hibernate.hql.internal.ast.HqlParser;
import org.hibernate.hql.internal.ast.QueryTranslatorImpl;
import org.hibernate.hql.internal.ast.tree.QueryNode;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.query.Query;
import org.hibernate.type.EntityType;
import org.hibernate.type.Type;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class HqlServer {
    private HqlServer() {
    }

    /** The result schema of a select query; throws Hibernate's exception for an unknown entity or property. */
    public static HqlSchemaData compile(String code) {
        return new Plan(code).schema;
    }

    /** Runs the operation for the card: Command 2 previews op.Query, Command 5 runs the saved card. */
    public static BasicRemoteDataset run(DataProjectionQuery card, TxHqlOperation op) {
        try (Session session = ErpServer.sessionFactory().openSession()) {
            session.setDefaultReadOnly(true);
            session.beginTransaction();
            try {
                return run(session, card, op);
            } finally {
                session.getTransaction().rollback();
            }
        }
    }

    private static BasicRemoteDataset run(Session session, DataProjectionQuery card, TxHqlOperation op) {
        String code;
        int limit = op.Limit;
        String scriptClass = op.ScriptClass;
        byte[] scriptData = op.ScriptData;
        if (op.Command == 2) {
            code = op.Query;
        } else if (op.Command == 5) {
            DataProjectionQuery saved = load(session, card);
            if (!saved.isForMcp()) {
                return null;
            }
            code = saved.getQueryCode();
            if (saved.getRecordLimit() > 0 && (limit <= 0 || saved.getRecordLimit() < limit)) {
                limit = saved.getRecordLimit();
            }
            scriptClass = saved.getScriptClass();
            scriptData = saved.getScriptData();
        } else {
            throw new UnsupportedOperationException("stand-in: TxHqlOperation command " + op.Command);
        }
        Map<String, Object> params = op.Params != null ? new HashMap<>(op.Params) : new HashMap<>();
        if (scriptClass != null && scriptData != null) {
            limit = f.run(scriptClass, scriptData, params, limit);
        }
        Plan plan = new Plan(code);
        Query<?> query = session.createQuery(code);
        for (String name : query.getParameterMetadata().getNamedParameterNames()) {
            if (params.containsKey(name)) {
                Type type = query.getParameterMetadata().getQueryParameter(name).getHibernateType();
                query.setParameter(name, coerce(name, params.get(name), type != null ? type.getReturnedClass() : null));
            }
        }
        if (limit > 0) {
            query.setMaxResults(limit);
        }
        List<Serializable[]> rows = new ArrayList<>();
        for (Object result : query.list()) {
            Object[] returns = plan.returns.length == 1 ? new Object[] { result } : (Object[]) result;
            Serializable[] row = new Serializable[plan.outputs.size()];
            for (int c = 0; c < row.length; c++) {
                row[c] = plan.outputs.get(c).value(returns, (SharedSessionContractImplementor) session);
            }
            rows.add(row);
        }
        BasicRemoteDataset dataset = new BasicRemoteDataset();
        dataset.Columns = plan.schema.Colums;
        dataset.Rows = rows.toArray(new Serializable[0][]);
        return dataset;
    }

    private static DataProjectionQuery load(Session session, DataProjectionQuery card) {
        DataProjectionQuery saved;
        if (card.getReference() != null) {
            saved = session.get(DataProjectionQuery.class, card.getReference());
        } else {
            saved = session.createQuery("from DataProjectionQuery where code = :code", DataProjectionQuery.class)
                    .setParameter("code", card.getCode()).uniqueResult();
        }
        if (saved == null) {
            throw new QueryException("No saved query card " + (card.getReference() != null
                    ? "with reference " + card.getReference() : "with code '" + card.getCode() + "'") + ".");
        }
        return saved;
    }

    /**
     * A value converted to the parameter's expected class; a class it is not converted to takes it as it is, and a value
     * that does not convert is an error naming the parameter.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object coerce(String name, Object value, Class<?> expected) {
        if (value == null || expected == null || expected.isInstance(value)) {
            return value;
        }
        try {
            String text = value.toString().trim();
            if (expected == Long.class) {
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
            } else if (expected == Integer.class) {
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
            } else if (expected == Short.class) {
                return value instanceof Number ? ((Number) value).shortValue() : Short.valueOf(text);
            } else if (expected == Double.class) {
                return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text);
            } else if (expected == BigDecimal.class) {
                return new BigDecimal(text);
            } else if (expected == Boolean.class) {
                return Boolean.valueOf(text);
            } else if (expected == String.class) {
                return text;
            } else if (expected.isEnum()) {
                return Enum.valueOf((Class<Enum>) expected, text);
            } else if (java.util.Date.class.isAssignableFrom(expected)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                format.setLenient(false);
                return format.parse(text);
            }
        } catch (RuntimeException | ParseException e) {
            throw new QueryException("Parameter '" + name + "': " + value + " is not a " + expected.getSimpleName()
                    + (java.util.Date.class.isAssignableFrom(expected) ? " (yyyy-MM-dd)." : "."));
        }
        return value;
    }

    /** The compiled plan of one query: its schema and how each output column is read from a result. */
    private static final class Plan {
        final HqlSchemaData schema = new HqlSchemaData();
        final Type[] returns;
        final List<Output> outputs = new ArrayList<>();

        Plan(String code) {
            SessionFactoryImplementor factory = (SessionFactoryImplementor) ErpServer.sessionFactory();
            HQLQueryPlan plan = factory.getQueryPlanCache().getHQLQueryPlan(code, false, Collections.emptyMap());
            ReturnMetadata metadata = plan.getReturnMetadata();
            if (metadata == null) {
                throw new QueryException("Only select queries are accepted.", code);
            }
            QueryNode tree = (QueryNode) ((QueryTranslatorImpl) plan.getTranslators()[0]).getSqlAST();
            returns = metadata.getReturnTypes();
            String[] aliases = metadata.getReturnAliases();
            List<String> paths = selectPaths(code);
            List<BasicDataColumnMeta> columns = new ArrayList<>();
            for (int r = 0; r < returns.length; r++) {
                String alias = aliases != null ? aliases[r] : null;
                if (returns[r] instanceof EntityType) {
                    EntityPersister persister = factory.getMetamodel()
                            .entityPersister(((EntityType) returns[r]).getAssociatedEntityName());
                    String prefix = returns.length > 1 ? (alias != null ? alias : persister.getEntityName()
                            .substring(persister.getEntityName().lastIndexOf('.') + 1)) + "." : "";
                    columns.add(column(prefix + persister.getIdentifierPropertyName(), null,
                            persister.getIdentifierType(), columns.size()));
                    outputs.add(new Output(r, persister, null));
                    String[] names = persister.getPropertyNames();
                    Type[] types = persister.getPropertyTypes();
                    for (int p = 0; p < names.length; p++) {
                        if (!types[p].isAssociationType() && !types[p].isComponentType()) {
                            columns.add(column(prefix + names[p], null, types[p], columns.size()));
                            outputs.add(new Output(r, persister, names[p]));
                        }
                    }
                } else {
                    String caption = paths.size() == returns.length ? paths.get(r) : null;
                    columns.add(column(alias, caption, returns[r], columns.size()));
                    outputs.add(new Output(r, null, null));
                }
            }
            schema.Colums = columns.toArray(new BasicDataColumnMeta[0]);
            List<BasicQueryParameter> parameters = new ArrayList<>();
            for (String name : new TreeSet<>(plan.getParameterMetadata().getNamedParameterNames())) {
                BasicQueryParameter parameter = new BasicQueryParameter();
                parameter.Name = name;
                Type type = plan.getParameterMetadata().getQueryParameter(name).getHibernateType();
                parameter.ClassName = type != null ? type.getReturnedClass().getName() : null;
                parameters.add(parameter);
            }
            schema.Parameters = parameters.toArray(new BasicQueryParameter[0]);
            schema.ClassName = tree.getFromClause().getFromElement().getClassName();
            schema.ClassType = schema.ClassName != null ? schema.ClassName.substring(schema.ClassName.lastIndexOf('.') + 1) : null;
        }

        /** For each select expression of the parsed query, its property path (e.g. "p.code"), or null for another expression. */
        private static List<String> selectPaths(String code) {
            List<String> paths = new ArrayList<>();
            HqlParser parser = HqlParser.getInstance(code);
            try {
                parser.statement();
            } catch (RecognitionException | TokenStreamException e) {
                return paths;
            }
            AST select = parser.getAST() != null ? parser.getAST().getFirstChild() : null;
            select = select != null && select.getType() == HqlTokenTypes.SELECT_FROM ? select.getFirstChild().getNextSibling() : null;
            for (AST item = select != null ? select.getFirstChild() : null; item != null; item = item.getNextSibling()) {
                if (item.getType() != HqlTokenTypes.DISTINCT && item.getType() != HqlTokenTypes.ALL) {
                    paths.add(path(item));
                }
            }
            return paths;
        }

        private static String path(AST node) {
            if (node.getType() == HqlTokenTypes.IDENT) {
                return node.getText();
            }
            if (node.getType() != HqlTokenTypes.DOT) {
                return null;
            }
            String left = path(node.getFirstChild());
            return left != null ? left + "." + node.getFirstChild().getNextSibling().getText() : null;
        }

        private static BasicDataColumnMeta column(String alias, String caption, Type type, int index) {
            BasicDataColumnMeta column = new BasicDataColumnMeta();
            column.Alias = alias;
            column.Caption = caption;
            column.TypeClass = type.getReturnedClass().getName();
            column.Index = index;
            return column;
        }
    }

    /** One output column: a scalar return, or the id or a basic property of an entity return. */
    private static final class Output {
        final int returnIndex;
        final EntityPersister persister;
        final String property;

        Output(int returnIndex, EntityPersister persister, String property) {
            this.returnIndex = returnIndex;
            this.persister = persister;
            this.property = property;
        }

        Serializable value(Object[] returns, SharedSessionContractImplementor session) {
            Object value = returns[returnIndex];
            if (persister != null && value != null) {
                value = property == null ? persister.getIdentifier(value, session) : persister.getPropertyValue(value, property);
            }
            return value == null || value instanceof Serializable ? (Serializable) value : value.toString();
        }
    }
}
