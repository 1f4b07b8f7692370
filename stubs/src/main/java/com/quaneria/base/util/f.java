/* Stand-in for the client's number conversion helpers. */
package com.quaneria.base.util;

import java.math.BigDecimal;
import java.math.BigInteger;

public class f {

   /**
    * The value as a BigDecimal: numbers and numeric text convert, anything else (null, NaN,
    * infinities, other text or types) gives null.
    */
   public static BigDecimal toBigDecimalSafe(Object value) {
      try {
         if (value instanceof BigDecimal)
            return (BigDecimal) value;
         if (value instanceof BigInteger)
            return new BigDecimal((BigInteger) value);
         if (value instanceof Double || value instanceof Float)
            return BigDecimal.valueOf(((Number) value).doubleValue());
         if (value instanceof Number)
            return BigDecimal.valueOf(((Number) value).longValue());
         if (value instanceof String)
            return new BigDecimal(((String) value).trim());
      } catch (NumberFormatException e) {
         // not a number
      }
      return null;
   }
}
