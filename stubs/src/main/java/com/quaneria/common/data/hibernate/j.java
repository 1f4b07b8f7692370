/* Stand-in for the client's query context handed to authorization providers. */
package com.quaneria.common.data.hibernate;

import org.hibernate.Session;

public class j {

   /** Attributes of the running query, looked up by type. */
   public Attributes a;
   /** The session the query runs in. */
   public Session b;

   public j(Session session, Object... attributes) {
      a = new Attributes(attributes);
      b = session;
   }

   public static class Attributes {

      private final Object[] m_Values;

      Attributes(Object[] values) {
         m_Values = values;
      }

      /** The first attribute of that type, or null. */
      public Object b(Class<?> type) {
         for (Object value : m_Values)
            if (type.isInstance(value))
               return value;
         return null;
      }
   }
}
