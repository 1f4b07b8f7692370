/* Stand-in for the client's serialization and reference helpers. */
package com.quaneria.base.util;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class aa {

   /**
    * Deserializes data as an object of the given type; null data, a failure or another type give null.
    */
   public static Object getDeserializedSafe(Class<?> type, byte[] data) {
      if (data == null || data.length == 0)
         return null;
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
         Object value = in.readObject();
         return type.isInstance(value) ? value : null;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Deserializes data as an object of the given type; null or empty data give null.
    */
   public static Object getDeserialized(Class<?> type, byte[] data) throws Exception {
      if (data == null || data.length == 0)
         return null;
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
         return type.cast(in.readObject());
      }
   }

   /**
    * Serializes an object to bytes.
    */
   public static byte[] getSerialized(java.io.Serializable value) throws java.io.IOException {
      java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
      try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
         out.writeObject(value);
      }
      return bytes.toByteArray();
   }

   /**
    * Releases a holder of data kept aside (closes it when it is closeable); null is ignored.
    */
   public static void dispose(Object holder) {
      try {
         if (holder instanceof java.io.Closeable)
            ((java.io.Closeable) holder).close();
      } catch (java.io.IOException e) {
         throw new java.io.UncheckedIOException(e);
      }
   }

   /**
    * True when there is no record reference: null or 0.
    */
   public static boolean checkReferenceEmpty(Long reference) {
      return reference == null || reference.longValue() == 0L;
   }
}
