/* Stand-in for the ERP's base class of a compiled query parameter script: it reads and sets the :named parameter values and the row limit. */
package com.quaneria.erp.base.query;

import com.quaneria.orlang.java.Scriptlet;

import java.util.Map;

public abstract class QueryParameterScriptlet extends Scriptlet {
    private Map<String, Object> parameters;
    private int limit;

    /** Called by the server before the script runs. */
    void bind(Map<String, Object> parameters, int limit) {
        this.parameters = parameters;
        this.limit = limit;
    }

    /** The value given for a :named parameter, or null. */
    public Object getParameter(String name) {
        return parameters.get(name);
    }

    /** Sets the value of a :named parameter. */
    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    /** The maximum row count, 0 = none. */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
