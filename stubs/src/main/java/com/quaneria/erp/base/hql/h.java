/* Stand-in for the client's HQL text preparation: the editor's HQL text is the query code as it is. */
package com.quaneria.erp.base.hql;

public final class h {
    private h() {
    }

    public static String a(String hqlText) {
        return hqlText;
    }
}
