/* Stand-in for the client's JPA criteria context: the session, criteria builder and query root a criterion builds on. */
package com.quaneria.common.data.hibernate;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.From;

import org.hibernate.Session;

public class ad {

   public final CriteriaBuilder a;
   public final From<?, ?> b;
   public final Session c;

   public ad(Session session, CriteriaBuilder builder, From<?, ?> root) {
      a = builder;
      b = root;
      c = session;
   }
}
