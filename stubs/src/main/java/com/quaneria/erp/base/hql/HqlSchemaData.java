/* Stand-in for the ERP server's result schema of a compiled HQL query: root entity, typed columns, :named parameters. */
package com.quaneria.erp.base.hql;

import com.quaneria.bui.model.BasicDataColumnMeta;
import com.quaneria.bui.model.BasicQueryParameter;

import java.io.Serializable;

public class HqlSchemaData implements Serializable {
    /** Root entity class name. */
    public String ClassName;
    public BasicDataColumnMeta[] Colums;
    public BasicQueryParameter[] Parameters;
    /** Simple name of the root entity class. */
    public String ClassType;
}
