/* Stand-in for the client's GtScriptHeader annotation: parameter list and help text of a script-facing method. */
package com.quaneria.orlang.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface GtScriptHeader {
   String a();

   String b();
}
