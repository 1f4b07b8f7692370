package com.quaneria.erp.migration.ui;

import org.eclipse.core.runtime.IProgressMonitorWithBlocking;

/**
 * As an IProgressMonitorWithBlocking, it can also be told through setBlocked and clearBlocked when
 * the running work waits on something else.
 */
public class MigrationProgressMonitor implements IProgressMonitorWithBlocking {
    @Override
    public void beginTask(String name, int totalWork) {
    }

    @Override
    public void done() {
    }

    @Override
    public void internalWorked(double work) {
    }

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
