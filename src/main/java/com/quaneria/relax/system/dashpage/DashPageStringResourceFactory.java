/*
 * Exposes the static fields of a class found by name as dashboard lookups: forClass resolves the
 * class through a.c, and each getValue call reads the field named by its key through reflection.
 */
package com.quaneria.relax.system.dashpage;

import com.quaneria.base.model.a;

import java.lang.reflect.Field;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
@KeepClassMemberNames
public class DashPageStringResourceFactory {


  public IDashPageStringResource forClass(String className) {
    Class clazz = a.c(className);
    // A name that a.c cannot resolve yields the shared NULL resource, not null.
    return clazz == null ? IDashPageStringResource.NULL : new IDashPageStringResource() {

      @Override
      public Object getValue(String key) {
        try {
          Field field = clazz.getDeclaredField(key);
          if (!field.isAccessible()) field.setAccessible(true);
          // Passing null reads a static field; an instance field, a missing name or any other
          // error lands in the catch and gives null.
          return field.get(null);
        } catch (Throwable e) {
          return null;
        }
      }
    };

  }


}
