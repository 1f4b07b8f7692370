/*
 * A raw Callable whose call always returns null and never throws.
 */
package com.quaneria.relax.system.impex;

import java.util.concurrent.Callable;

class k$1 implements Callable {
    @Override
    public Object call() throws Exception {
        return null;
    }
}
