/*
 * Declares an abstract base on raw Comparable without a compareTo, so every concrete subclass has
 * to define that method itself.
 */
package com.quaneria.erp.migration.progress;

public abstract class ProgressEntry implements Comparable {

}
