/* Stand-in for the client's application configuration switches. */
package com.quaneria.base.acl;

public class ApplicationConfiguration {

   /**
    * Debug logging switch, read from the system property "erp.debug".
    */
   public static boolean aS = Boolean.getBoolean("erp.debug");
}
