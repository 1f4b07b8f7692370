/* Stand-in for the client framework's page request of the remote loader: which data class and how many records. */
package com.quaneria.common.rmi.interfaces;

import java.io.Serializable;

public class FactoryGetPageParams implements Serializable {
    public Class<?> DataClass;
    /** Records in one page, 0 = every record. */
    public int PageSize;

    public static FactoryGetPageParams b(Class<?> dataClass, int pageSize) {
        FactoryGetPageParams params = new FactoryGetPageParams();
        params.DataClass = dataClass;
        params.PageSize = pageSize;
        return params;
    }
}
