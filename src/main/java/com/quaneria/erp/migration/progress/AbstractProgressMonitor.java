/*
 * Declares an abstract base implementing both ProgressCallback and ProgressObserver, neither of
 * which declares any methods.
 */
package com.quaneria.erp.migration.progress;

public abstract class AbstractProgressMonitor implements ProgressCallback, ProgressObserver {

}
