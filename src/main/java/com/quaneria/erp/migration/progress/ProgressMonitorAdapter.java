/*
 * Implements each IProgressMonitor method as a call that stores nothing; MigrationProgressMonitor
 * extends it without overriding any of them.
 */
package com.quaneria.erp.migration.progress;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProgressMonitorAdapter implements IProgressMonitor {
    @Override
    public void beginTask(String name, int totalWork) {
    }

    @Override
    public void done() {
    }

    @Override
    public void internalWorked(double work) {
    }

    /**
     * Always reports not canceled, and setCanceled discards its argument, so a cancel request
     * never reaches code that polls this monitor.
     */
    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void setCanceled(boolean value) {
    }

    @Override
    public void setTaskName(String name) {
    }

    @Override
    public void subTask(String name) {
    }

    @Override
    public void worked(int work) {
    }
}
