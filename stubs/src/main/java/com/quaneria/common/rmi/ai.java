/* Stand-in for the client framework's remote loader: lists the records of one data class from the ERP-server stand-in. */
package com.quaneria.common.rmi;

import com.quaneria.common.rmi.interfaces.FactoryGetPageParams;
import com.quaneria.relax.client.ErpServer;
import org.eclipse.core.runtime.IProgressMonitor;

import java.util.List;

public class ai {
    private final Class<?> dataClass;

    /** firm: -1 for every firm (the stand-in has one firm). */
    public ai(Class<?> dataClass, int firm) {
        this.dataClass = dataClass;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> a(IProgressMonitor monitor, FactoryGetPageParams params) throws Exception {
        return ErpServer.inTransaction(session -> {
            org.hibernate.query.Query<T> query = session.createQuery("from " + dataClass.getName(), (Class<T>) dataClass);
            if (params.PageSize > 0) {
                query.setMaxResults(params.PageSize);
            }
            return query.list();
        });
    }
}
