/*
 * Stand-in for the client's report runner: fills a compiled report with the records of its screen, read on the
 * ERP-server stand-in under the external filters and the record limit. The browser filter and selection of an open
 * screen are not rebuilt.
 */
package com.quaneria.workbench.report;

import com.quaneria.base.filter.IFilterCondition;
import com.quaneria.bui.model.BasicDataColumnMeta;
import com.quaneria.bui.model.BasicRemoteDataset;
import com.quaneria.designer.report.model.ReportParameterModel;
import com.quaneria.entity.ReportRunParameters;
import com.quaneria.erp.base.cmd.TxHqlOperation;
import com.quaneria.erp.base.hql.HqlServer;
import com.quaneria.erp.base.objects.DataProjectionQuery;
import com.quaneria.erp.base.extender.f;
import com.quaneria.relax.client.ErpServer;
import com.quaneria.relax.system.objects.ReportDefinition;
import com.quaneria.scripting.DataFilterContainerBean;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.hibernate.query.Query;

public class w {
    private final String code;
    private final ReportRunParameters parameters;
    private final z source;
    private ReportDefinition definition;
    private f handler;
    private JasperPrint print;

    public w(String code, ReportRunParameters parameters, z source, boolean interactive, Object owner) {
        this.code = code;
        this.parameters = parameters;
        this.source = source;
    }

    /** The definition to run. */
    public void a(ReportDefinition definition) {
        this.definition = definition;
    }

    /** The handler of an unsaved design: its definition is run as it is, without a database lookup. */
    public void a(f handler) {
        this.handler = handler;
    }

    /** Fills the report: OK with the print, CANCEL, or ERROR carrying the exception. */
    public IStatus a(IProgressMonitor monitor) {
        try {
            ReportDefinition report = handler != null ? handler.getDefinition() : definition;
            JasperReport compiled = (JasperReport) JRLoader.loadObject(new ByteArrayInputStream(report.getRuntimeData()));
            Map<String, Object> values = new HashMap<>();
            for (ReportParameterModel parameter : parameters.getParameters())
                if (parameter.getInitialValue() != null)
                    values.put(parameter.getName(), parameter.getInitialValue());
            if (parameters.getLimitRecords() > 0)
                values.put(JRParameter.REPORT_MAX_COUNT, parameters.getLimitRecords());
            List<String> fields = new ArrayList<>();
            for (JRField field : compiled.getFields() != null ? compiled.getFields() : new JRField[0])
                fields.add(field.getName());
            List<Map<String, ?>> rows = report.getQuery() != null ? queryRows(report.getQuery(), values) : ErpServer.inTransaction(session -> {
                Class<?> itemClass = source.getWp().getItemClass();
                StringBuilder hql = new StringBuilder("select x from ").append(itemClass.getName()).append(" x");
                List<Object> bound = new ArrayList<>();
                String joiner = " where ";
                for (IFilterCondition filter : parameters.getExternalFilters()) {
                    hql.append(joiner).append(condition((DataFilterContainerBean.Condition) filter, bound));
                    joiner = " and ";
                }
                hql.append(" order by x.").append(session.getSessionFactory().getClassMetadata(itemClass).getIdentifierPropertyName());
                Query<?> query = session.createQuery(hql.toString());
                for (int i = 0; i < bound.size(); i++) {
                    if (bound.get(i) instanceof Collection)
                        query.setParameterList("p" + i, (Collection<?>) bound.get(i));
                    else
                        query.setParameter("p" + i, bound.get(i));
                }
                if (parameters.getLimitRecords() > 0)
                    query.setMaxResults(parameters.getLimitRecords());
                List<Map<String, ?>> read = new ArrayList<>();
                try {
                    for (Object record : query.getResultList())
                        read.addAll(rows(record, fields));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
                return read;
            });
            if (monitor.isCanceled())
                return Status.CANCEL_STATUS;
            print = JasperFillManager.fillReport(compiled, values, new JRMapCollectionDataSource(rows));
            return Status.OK_STATUS;
        } catch (Exception e) {
            return new Status(IStatus.ERROR, "com.quaneria.workbench.report", "Report " + code + " could not be run.", e);
        }
    }

    /** The filled report, or null. */
    public JasperPrint h() {
        return print;
    }

    /** The rows of the saved data query {@code code}, its parameters bound from the report's parameter values. */
    private List<Map<String, ?>> queryRows(String code, Map<String, Object> values) {
        if (!parameters.getExternalFilters().isEmpty())
            throw new IllegalArgumentException("Filters apply to the screen's records; this report reads the data query '" + code + "'.");
        DataProjectionQuery card = ErpServer.inTransaction(session -> session
                .createQuery("from DataProjectionQuery where code = :code", DataProjectionQuery.class)
                .setParameter("code", code).uniqueResult());
        if (card == null)
            throw new IllegalArgumentException("There is no saved data query '" + code + "'.");
        TxHqlOperation operation = new TxHqlOperation(2);
        operation.Query = card.getQueryCode();
        operation.Limit = parameters.getLimitRecords();
        operation.Params = values;
        operation.ScriptClass = card.getScriptClass();
        operation.ScriptData = card.getScriptData();
        BasicRemoteDataset dataset = HqlServer.run(card, operation);
        List<Map<String, ?>> rows = new ArrayList<>();
        for (Serializable[] row : dataset.Rows) {
            Map<String, Object> columns = new HashMap<>();
            for (BasicDataColumnMeta column : dataset.Columns)
                columns.put(column.Alias, row[column.Index]);
            rows.add(columns);
        }
        return rows;
    }

    /** The HQL of a condition on x; its values are bound as parameters. */
    private static String condition(DataFilterContainerBean.Condition condition, List<Object> bound) {
        String property = "x." + condition.path;
        String parameter = ":p" + bound.size();
        switch (condition.operator) {
            case "is null": return property + " is null";
            case "is not null": return property + " is not null";
            case "empty": return condition.collection ? property + " is empty" : "(" + property + " is null or " + property + " = '')";
            case "not empty": return condition.collection ? property + " is not empty" : "(" + property + " is not null and " + property + " <> '')";
            default: break;
        }
        switch (condition.operator) {
            case "like": bound.add(condition.value); return property + " like " + parameter;
            case "not like": bound.add(condition.value); return property + " not like " + parameter;
            case "starts": bound.add(condition.value + "%"); return property + " like " + parameter;
            case "ends": bound.add("%" + condition.value); return property + " like " + parameter;
            case "in": bound.add(condition.value); return property + " in (" + parameter + ")";
            case "not in": bound.add(condition.value); return property + " not in (" + parameter + ")";
            case "!=": bound.add(condition.value); return property + " <> " + parameter;
            default: bound.add(condition.value); return property + " " + condition.operator + " " + parameter;
        }
    }

    /** The report rows of one record: a collection on a field path joins it, one row per element. */
    private static List<Map<String, ?>> rows(Object record, List<String> fields) throws ReflectiveOperationException {
        // Each binding maps a path prefix ("" = the record) to the object it reached on this row.
        List<Map<String, Object>> bindings = new ArrayList<>();
        bindings.add(new HashMap<>(Map.of("", record)));
        for (String field : fields) {
            String[] names = field.split("\\.");
            String prefix = "";
            for (int i = 0; i < names.length - 1; i++) {
                String next = prefix.isEmpty() ? names[i] : prefix + "." + names[i];
                List<Map<String, Object>> expanded = new ArrayList<>();
                for (Map<String, Object> binding : bindings) {
                    if (binding.containsKey(next)) {
                        expanded.add(binding);
                        continue;
                    }
                    Object owner = binding.get(prefix);
                    Object value = owner == null ? null : PropertyUtils.getProperty(owner, names[i]);
                    if (value instanceof Collection && !((Collection<?>) value).isEmpty()) {
                        for (Object element : (Collection<?>) value) {
                            Map<String, Object> copy = new HashMap<>(binding);
                            copy.put(next, element);
                            expanded.add(copy);
                        }
                    } else {
                        binding.put(next, value instanceof Collection ? null : value);
                        expanded.add(binding);
                    }
                }
                bindings = expanded;
                prefix = next;
            }
        }
        List<Map<String, ?>> rows = new ArrayList<>();
        for (Map<String, Object> binding : bindings) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : fields) {
                int dot = field.lastIndexOf('.');
                Object owner = binding.get(dot < 0 ? "" : field.substring(0, dot));
                row.put(field, owner == null ? null : PropertyUtils.getProperty(owner, field.substring(dot + 1)));
            }
            rows.add(row);
        }
        return rows;
    }
}
