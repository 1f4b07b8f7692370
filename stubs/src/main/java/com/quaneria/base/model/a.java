/* Stand-in for the client's class registry: resolves classes by name. */
package com.quaneria.base.model;

public class a {

   /**
    * The class of that name, or null when it is not found.
    */
   public static Class c(String name) {
      try {
         return b(name);
      } catch (ClassNotFoundException | LinkageError e) {
         return null;
      }
   }

   /**
    * All registered entity classes: the entities the ERP server maps.
    */
   public static Class<?>[] a() {
      return com.quaneria.relax.client.ErpServer.metadata().getEntityBindings().stream()
            .map(org.hibernate.mapping.PersistentClass::getMappedClass).toArray(Class<?>[]::new);
   }

   public static Class<?> b(String name) throws ClassNotFoundException {
      if (name == null)
         throw new ClassNotFoundException("null");
      return Class.forName(name, false, a.class.getClassLoader());
   }
}
