/*
 * Declares an abstract task base that implements ProgressCallback and adds no members.
 */
package com.quaneria.erp.migration.progress;

public abstract class AbstractProgressTask implements ProgressCallback {

}
