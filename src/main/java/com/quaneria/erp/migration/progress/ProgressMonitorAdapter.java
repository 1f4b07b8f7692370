package com.quaneria.erp.migration.progress;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProgressMonitorAdapter implements IProgressMonitor {

}
