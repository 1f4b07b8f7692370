/*
 * Combines ProgressMonitorAdapter with IProgressMonitorWithBlocking and overrides nothing, so
 * isCanceled stays false and the other calls store nothing.
 */
package com.quaneria.erp.migration.ui;

import com.quaneria.erp.migration.progress.ProgressMonitorAdapter;
import org.eclipse.core.runtime.IProgressMonitorWithBlocking;

public class MigrationProgressMonitor extends ProgressMonitorAdapter implements IProgressMonitorWithBlocking {

}
