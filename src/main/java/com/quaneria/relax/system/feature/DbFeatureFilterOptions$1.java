/*
 * A raw Comparator that reports every pair as equal, so a stable sort keeps the input order.
 */
package com.quaneria.relax.system.feature;

import java.util.Comparator;

class DbFeatureFilterOptions$1 implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return 0;
    }
}
