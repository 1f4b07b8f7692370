/*
 * Stand-in for the ERP's Orlang scope of a query card's parameter script: the script is the body of run(), a method
 * of a QueryParameterScriptlet, which the server calls before the query; it may set the :named parameter values and
 * the row limit.
 */
package com.quaneria.erp.base.query;

import com.quaneria.orlang.java.i;
import com.quaneria.orlang.scope.OrlangFunction;
import com.quaneria.orlang.scope.OrlangTypes;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class f extends i {
    public f() {
        setScriptletClass(QueryParameterScriptlet.class);
        setSurroundingFunction(new OrlangFunction("run",
                "Runs on the server before the query; sets :named parameter values and the row limit.", OrlangTypes.VOID));
    }

    /** Runs a compiled parameter script with the parameter values (changed in place); returns the row limit it leaves. */
    public static int run(String scriptClass, byte[] scriptData, Map<String, Object> parameters, int limit) {
        ClassLoader loader = new ClassLoader(QueryParameterScriptlet.class.getClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                if (!name.equals(scriptClass)) {
                    throw new ClassNotFoundException(name);
                }
                return defineClass(name, scriptData, 0, scriptData.length);
            }
        };
        try {
            QueryParameterScriptlet script = (QueryParameterScriptlet) loader.loadClass(scriptClass)
                    .getDeclaredConstructor().newInstance();
            script.bind(parameters, limit);
            script.getClass().getMethod("run").invoke(script);
            return script.getLimit();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("The parameter script failed: " + e.getCause(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The parameter script could not be loaded: " + e, e);
        }
    }
}
