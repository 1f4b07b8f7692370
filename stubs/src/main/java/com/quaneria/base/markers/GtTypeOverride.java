/* Stand-in for the client's GtTypeOverride annotation: the type property editors use instead of the declared one. */
package com.quaneria.base.markers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface GtTypeOverride {
   Class<?> a();
}
