/* Stand-in for the client's counter-limit helper. */
package com.quaneria.base.util;

public class z {

   /**
    * The first value that no longer fits in width digits (10^width); Long.MAX_VALUE past 18 digits.
    */
   public static long a(int width) {
      if (width >= 19)
         return Long.MAX_VALUE;
      long limit = 1;
      for (int i = 0; i < width; i++)
         limit *= 10;
      return limit;
   }
}
