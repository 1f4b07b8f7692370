/* Stand-in for the client's wrapper of a Hibernate Criteria query. */
package com.quaneria.common.data.criteria;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;

public class CriteriaWrapper<T> {

   private final Criteria m_Criteria;

   public CriteriaWrapper(Criteria criteria) {
      m_Criteria = criteria;
   }

   /**
    * Adds a restriction to the query.
    */
   public CriteriaWrapper<T> a(Criterion restriction) {
      m_Criteria.add(restriction);
      return this;
   }
}
