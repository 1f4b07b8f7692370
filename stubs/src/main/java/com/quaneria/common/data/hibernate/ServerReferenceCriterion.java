/* Stand-in for the client's criterion "property refers to one of these records" (references are record numbers). */
package com.quaneria.common.data.hibernate;

import java.io.Serializable;

import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.metamodel.IdentifiableType;
import javax.persistence.metamodel.ManagedType;

public class ServerReferenceCriterion implements Serializable {
   private static final long serialVersionUID = 1L;

   private final String m_PropertyName;
   private final Serializable[] m_References;
   private final boolean m_And;

   public ServerReferenceCriterion(String propertyName, Serializable[] references, boolean and) {
      m_PropertyName = propertyName;
      m_References = references;
      m_And = and;
   }

   public Serializable[] getReferences() {
      return m_References;
   }

   public boolean isAnd() {
      return m_And;
   }

   public Predicate a(ad context) {
      return a(context, getReferences());
   }

   /**
    * "property in references" on the query root (with and: equal to every reference); the property
    * path may be dotted. No references give a predicate that is never true.
    */
   public Predicate a(ad context, Serializable[] references) {
      Path<?> path = context.b;
      for (String part : m_PropertyName.split("\\."))
         path = path.get(part);
      // A reference to an entity is compared by the entity's id.
      ManagedType<?> type = null;
      try {
         type = context.c.getSessionFactory().getMetamodel().managedType(path.getJavaType());
      } catch (IllegalArgumentException e) {
         // a plain value
      }
      if (type instanceof IdentifiableType) {
         IdentifiableType<?> entity = (IdentifiableType<?>) type;
         path = path.get(entity.getId(entity.getIdType().getJavaType()).getName());
      }
      if (references == null || references.length == 0)
         return context.a.disjunction();
      if (!m_And)
         return path.in((Object[]) references);
      Predicate[] all = new Predicate[references.length];
      for (int i = 0; i < references.length; i++)
         all[i] = context.a.equal(path, references[i]);
      return context.a.and(all);
   }
}
