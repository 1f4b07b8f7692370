/* Stand-in for the client's class hash: a stable 64-bit hash of a schema or class name. */
package com.quaneria.base.common;

import java.nio.charset.StandardCharsets;

public class ac {

   /**
    * 64-bit FNV-1a hash of the name's UTF-8 bytes.
    */
   public static long a(String name) {
      long hash = 0xcbf29ce484222325L;
      for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
         hash ^= (b & 0xff);
         hash *= 0x100000001b3L;
      }
      return hash;
   }
}
