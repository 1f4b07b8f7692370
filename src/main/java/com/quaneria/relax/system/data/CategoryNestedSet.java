package com.quaneria.relax.system.data;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Session;

/**
 * Category tree lookups over a nested-set index.
 */
public class CategoryNestedSet
{
   /**
    * The given categories and all categories below them, from the nested-set rows of nsClass that
    * belong to categoryClass. Categories without a nested-set row are left out.
    */
   public static Serializable[] withDescendants(Session session, Class<?> categoryClass, Class<?> nsClass, Serializable[] references) throws Exception
   {
      if (references == null || references.length == 0)
         return new Serializable[0];
      List<?> rows = session.createQuery("select distinct childNs.category from " + nsClass.getName() + " parentNs, "
         + nsClass.getName() + " childNs where parentNs.categoryClass = :cls and childNs.categoryClass = :cls"
         + " and parentNs.category in (:refs) and childNs.lft >= parentNs.lft and childNs.rgt <= parentNs.rgt")
         .setParameter("cls", categoryClass.getName())
         .setParameterList("refs", references)
         .list();
      return rows.toArray(new Serializable[rows.size()]);
   }
}
