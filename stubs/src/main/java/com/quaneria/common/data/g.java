/* Stand-in for the client's data-object helpers. */
package com.quaneria.common.data;

import com.quaneria.base.interfaces.IDataObjectRefType;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class g {

   /** The record references of the objects, in list order; null gives none. */
   public static Serializable[] collectReferences(List<? extends IDataObjectRefType> objects) {
      if (objects == null)
         return new Serializable[0];
      Serializable[] references = new Serializable[objects.size()];
      for (int i = 0; i < references.length; i++)
         references[i] = objects.get(i).getReference_2();
      return references;
   }

   /**
    * A new object of the same class with the same field values; the objects fields refer to are
    * shared (depth 0 is the only depth the stand-in copies). Null or a failure gives null.
    */
   public static Object cloneContent2(Object source, int depth) {
      if (source == null)
         return null;
      try {
         Object copy = source.getClass().getDeclaredConstructor().newInstance();
         for (Class<?> type = source.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
               if (Modifier.isStatic(field.getModifiers()))
                  continue;
               field.setAccessible(true);
               field.set(copy, field.get(source));
            }
         }
         return copy;
      } catch (ReflectiveOperationException | RuntimeException e) {
         return null;
      }
   }
}
