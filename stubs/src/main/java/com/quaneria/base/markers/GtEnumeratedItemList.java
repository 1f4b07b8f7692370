/* Stand-in for the client's GtEnumeratedItemList annotation: metadata read by the client's property editors. */
package com.quaneria.base.markers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface GtEnumeratedItemList {
   String a();
}
