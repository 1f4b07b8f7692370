/*
 * Comparator that returns zero for every pair, so all objects compare as equal.
 */
package com.quaneria.relax.system.b;

import java.util.Comparator;

class c$1 implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return 0;
    }
}
