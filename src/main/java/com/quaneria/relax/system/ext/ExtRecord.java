/*
 * Implements IDynamicPropertyBean, p and DynaBean while holding no state. Each DynaBean getter
 * returns null, contains returns false, and every set and remove call does nothing, so no value
 * passed in is ever read back.
 */
package com.quaneria.relax.system.ext;

import com.quaneria.base.reflection.IDynamicPropertyBean;
import com.quaneria.common.data.objects.p;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;

public class ExtRecord implements IDynamicPropertyBean,p, DynaBean
{
   /*
    * DynaBean implementation
    */

   public DynaClass getDynaClass()
   {
      // A null DynaClass means callers get no property descriptions from this bean.
      return null;
   }

   public Object get(String name)
   {
      return null;
   }

   public Object get(String name, int index)
   {
      return null;
   }

   public Object get(String name, String key)
   {
      return null;
   }

   public boolean contains(String name, String key)
   {
      return false;
   }

   public void set(String name, Object value)
   {

   }

   public void set(String name, int index, Object value)
   {

   }

   public void set(String name, String key, Object value)
   {

   }

   public void remove(String name, String key)
   {

   }
}
