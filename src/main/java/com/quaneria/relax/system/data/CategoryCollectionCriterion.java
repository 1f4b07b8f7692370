/*
 * Builds a predicate that matches a property against category references, taking the category
 * class from a name given at construction. The List constructor sends the references through
 * com.quaneria.common.data.g.collectReferences, and a(ad) reads them back with getReferences(). At
 * query time a(ad) resolves the class name, falling back to GenericCategory. It then hands either
 * CategoryNestedSet.withDescendants output or CategoryBase.withSubCategories output to the
 * inherited a(ad, ...) overload.
 */
package com.quaneria.relax.system.data;

import com.quaneria.base.acl.ApplicationConfiguration;
import com.quaneria.base.interfaces.IDataObjectRefType;
import com.quaneria.common.data.hibernate.ServerReferenceCriterion;
import com.quaneria.common.data.hibernate.ad;
import com.quaneria.relax.system.objects.CategoryBase;
import com.quaneria.relax.system.objects.GenericCategory;
import com.quaneria.relax.system.objects.GenericCategoryNs;

import java.io.Serializable;
import java.util.List;

import javax.persistence.criteria.Predicate;

import org.slf4j.LoggerFactory;

import proguard.annotation.Keep;

/**
 * Kategoryleri de sorguda karsilayan kriter.
 *
 */


@Keep
public class CategoryCollectionCriterion extends ServerReferenceCriterion
{
   private static final long serialVersionUID = 1L;
   /**
    * Name of the category class; null makes a(ad) use GenericCategory.
    */
   private String m_CatClazz;
   
   /**
    * References go through com.quaneria.common.data.g.collectReferences first; the array constructor
    * below passes its references on unchanged.
    */
   public CategoryCollectionCriterion(String ex_CatClazz,String ex_PropertyName, List<? extends IDataObjectRefType> ex_References, boolean and)
   {
      super(ex_PropertyName,  com.quaneria.common.data.g.collectReferences(ex_References), and);
      m_CatClazz = ex_CatClazz;
   }

   public CategoryCollectionCriterion(String ex_CatClazz,String ex_PropertyName, Serializable[] ex_References, boolean and)
   {
      super(ex_PropertyName, ex_References, and);
      m_CatClazz = ex_CatClazz;
   }

   /**
    * Only a GenericCategory subtype tries the collected references. A null or empty result, or any
    * exception, falls through to CategoryBase.withSubCategories with isAnd().
    */
   public Predicate a(ad ex_Context)
   {
      Class<?> catClass = GenericCategory.class;
      if(m_CatClazz != null)
      {
         try
         {
            // A name that can't be found leaves GenericCategory in place, so the withDescendants
            // path below is still tried.
            catClass = com.quaneria.base.model.a.b(m_CatClazz);
         }
         catch(ClassNotFoundException e)
         {
            // Sinif bulunamazsa GenericCategory kullanilir
         }
      }
      if(GenericCategory.class.isAssignableFrom(catClass))
      {
         try
         {
            // Only getReferences() is passed here; the isAnd() flag is used only by the fallback
            // call below.
            Serializable[] collected = CategoryNestedSet.withDescendants(ex_Context.c, catClass, GenericCategoryNs.class, getReferences());
            if((collected != null) && (collected.length > 0))
               return a(ex_Context, collected);
         }
         catch(Exception e)
         {
            // Debug output depends on ApplicationConfiguration.aS; with or without it, the method
            // goes on to the fallback.
            if (ApplicationConfiguration.aS)
               LoggerFactory.getLogger(CategoryCollectionCriterion.class).debug("Failed to collect category references: {}", catClass.getName(), e);
         }
      }
      return a(ex_Context, CategoryBase.withSubCategories(catClass, ex_Context.c, getReferences(), isAnd()));
   }
}
