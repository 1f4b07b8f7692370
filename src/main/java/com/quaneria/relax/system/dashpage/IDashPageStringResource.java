package com.quaneria.relax.system.dashpage;

/**
 * Named values a dashboard page template reads by key.
 */
public interface IDashPageStringResource {

  /**
   * A resource that has no values: every key gives null.
   */
  IDashPageStringResource NULL = key -> null;

  /**
   * The value stored under key, or null.
   */
  Object getValue(String key);
}
