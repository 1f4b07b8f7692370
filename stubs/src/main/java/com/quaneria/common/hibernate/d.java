/* Stand-in for the client's Hibernate criterion helpers. */
package com.quaneria.common.hibernate;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class d {

   /** Either criterion. */
   public static Criterion b(Criterion c1, Criterion c2) {
      return Restrictions.or(c1, c2);
   }

   /** "property in values". */
   public static Criterion a(Object context, String property, Long[] values) {
      return Restrictions.in(property, (Object[]) values);
   }
}
