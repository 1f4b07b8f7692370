/* Stand-in for the client's session locale holder: the locale of the signed-in user, if one was set. */
package com.quaneria.base.common;

import java.util.Locale;

public class aq {

   private static volatile Locale locale;

   /**
    * Sets the user locale; null clears it.
    */
   public static void a(Locale userLocale) {
      locale = userLocale;
   }

   /**
    * The user locale, or null when none was set.
    */
   public static Locale b() {
      return locale;
   }
}
