/*
 * Implements DynaClass with every method returning null, newInstance included, so it describes no
 * name and no properties.
 */
package com.quaneria.relax.system.ext;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;

public class a implements DynaClass
{
   public String getName()
   {
      return null;
   }

   public DynaProperty getDynaProperty(String name)
   {
      return null;
   }

   public DynaProperty[] getDynaProperties()
   {
      return null;
   }

   public DynaBean newInstance() throws IllegalAccessException, InstantiationException
   {
      return null;
   }
}
