/* Stand-in for the client's Hibernate helpers: order specifications for the data facades. */
package com.quaneria.common.data.hibernate;

public final class o {
    private o() {
    }

    /** Ascending order on a property. */
    public static Order a(String property) {
        return new Order(property, true);
    }

    /** Sets the value of the named property in an entity state array. */
    public static void a(Object[] state, Object value, String property, String[] propertyNames) {
        for (int i = 0; i < propertyNames.length; i++) {
            if (propertyNames[i].equals(property)) {
                state[i] = value;
                return;
            }
        }
        throw new IllegalArgumentException("no property " + property);
    }

    /** The one entity of the type whose property has the value, or null. */
    public static Object a(org.hibernate.Session session, Class<?> type, String property, Object value) {
        // No auto-flush: this also runs inside flushes (pre-insert listeners).
        return session.createQuery("from " + type.getName() + " where " + property + " = :value")
                .setParameter("value", value)
                .setHibernateFlushMode(org.hibernate.FlushMode.MANUAL)
                .uniqueResult();
    }

    /** The entity of the type with that id, or null. */
    public static Object a(org.hibernate.Session session, Class<?> type, java.io.Serializable id) {
        return id == null ? null : session.get(type, id);
    }

    /** Error hook of the data layer: fatal errors of the JVM are rethrown, others are left to the caller. */
    public static void a(Throwable error) {
        if (error instanceof VirtualMachineError)
            throw (VirtualMachineError) error;
    }

    /** One "order by" term. */
    public static final class Order {
        public final String property;
        public final boolean ascending;

        Order(String property, boolean ascending) {
            this.property = property;
            this.ascending = ascending;
        }
    }
}
