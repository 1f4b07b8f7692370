/*
 * Helper for dashboard page templates that picks a fallback when a value is null or reports empty
 * content.
 */
package com.quaneria.relax.system.dashpage;

import com.quaneria.base.interfaces.f;

import java.util.Locale;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
@KeepClassMemberNames
public class DashboardPageObjectUtil {



  /**
   * The locale argument is accepted but not stored.
   */
  public DashboardPageObjectUtil(Locale locale) {
    super();
  }

  public Object coalesce(Object obj1, Object obj2) {
    if (obj1 == null) return obj2;
    if ((obj1 instanceof f) && ((f) obj1).contentEmpty(false)) {
      return obj2;
    }
    return obj1;
  }

}
