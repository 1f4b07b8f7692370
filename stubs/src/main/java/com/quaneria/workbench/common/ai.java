/* Stand-in for the client's data facade: lists, reads and saves data objects on the ERP-server stand-in (ErpServer). */
package com.quaneria.workbench.common;

import com.quaneria.base.filter.IFilterCondition;
import com.quaneria.common.data.hibernate.o;
import com.quaneria.common.rmi.interfaces.FactoryReadParams;
import com.quaneria.relax.client.ErpServer;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.hibernate.Hibernate;
import org.hibernate.query.Query;

public final class ai {
    private ai() {
    }

    /**
     * The objects of a class that meet every equality condition, in the given order, from row {@code start}, at most
     * {@code limit} (0 or less: no limit), as an array of that class. The read is never narrowed to {@code fields}.
     */
    public static Object a(IProgressMonitor monitor, Class<?> itemClass, int scope, int start, IFilterCondition[] conditions,
            o.Order order, String[] fields, int limit) throws Exception {
        return ErpServer.inTransaction(session -> {
            StringBuilder hql = new StringBuilder("select x from ").append(itemClass.getName()).append(" x");
            List<Object> values = new ArrayList<>();
            String joiner = " where ";
            if (conditions != null)
                for (IFilterCondition condition : conditions) {
                    com.quaneria.bui.filter.a.Equal equal = (com.quaneria.bui.filter.a.Equal) condition;
                    hql.append(joiner).append("x.").append(equal.propertyPath);
                    joiner = " and ";
                    if (equal.value == null) {
                        hql.append(" is null");
                    } else {
                        hql.append(" = :p").append(values.size());
                        values.add(equal.value);
                    }
                }
            if (order != null)
                hql.append(" order by x.").append(order.property).append(order.ascending ? " asc" : " desc");
            Query<?> query = session.createQuery(hql.toString());
            for (int i = 0; i < values.size(); i++)
                query.setParameter("p" + i, values.get(i));
            query.setFirstResult(Math.max(0, start));
            if (limit > 0)
                query.setMaxResults(limit);
            List<?> found = query.getResultList();
            Object result = Array.newInstance(itemClass, found.size());
            for (int i = 0; i < found.size(); i++) {
                initializeCollections(found.get(i));
                Array.set(result, i, found.get(i));
            }
            return result;
        });
    }

    /** One object, read in full (its collections loaded), or null when there is none with that reference. */
    public static Object a(IProgressMonitor monitor, Class<?> itemClass, FactoryReadParams params) throws Exception {
        return ErpServer.inTransaction(session -> {
            Object found = params.reference == null ? null : session.get(itemClass, params.reference);
            if (found != null)
                initializeCollections(found);
            return found;
        });
    }

    /** Mode 2 saves (inserts or updates) the object with what it owns and returns the saved object. */
    public static Object a(IProgressMonitor monitor, Object object, int mode) throws Exception {
        if (mode != 2)
            throw new UnsupportedOperationException("stand-in: ai.a(monitor, object, " + mode + ")");
        return ErpServer.inTransaction(session -> {
            Object saved = session.merge(object);
            session.flush();
            initializeCollections(saved);
            return saved;
        });
    }

    /** Runs a server operation for a data object: a TxHqlOperation for a DataProjectionQuery card. */
    public static Object a(IProgressMonitor monitor, Object dataObject, Object operation, Class<?> dataClass) throws Exception {
        if (!(operation instanceof com.quaneria.erp.base.cmd.TxHqlOperation))
            throw new UnsupportedOperationException("stand-in: ai.a(monitor, object, " + operation + ", class)");
        return com.quaneria.erp.base.hql.HqlServer.run((com.quaneria.erp.base.objects.DataProjectionQuery) dataObject,
                (com.quaneria.erp.base.cmd.TxHqlOperation) operation);
    }

    /** Loads the object's collections, so the object can be used after its session has closed. */
    private static void initializeCollections(Object object) {
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(object.getClass()).getPropertyDescriptors())
                if (property.getReadMethod() != null && Collection.class.isAssignableFrom(property.getPropertyType()))
                    Hibernate.initialize(property.getReadMethod().invoke(object));
        } catch (ReflectiveOperationException | java.beans.IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }
}
