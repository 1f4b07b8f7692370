/*
 * Nests Runner1, a JFace progress runnable whose run returns at once without touching the monitor,
 * together with a holder class Runner1Item.
 */
package com.quaneria.erp.migration.model;

import org.eclipse.jface.operation.IRunnableWithProgress;

public class MigrationWizardModel {

    static class Runner1 implements IRunnableWithProgress {
        @Override
        public void run(org.eclipse.core.runtime.IProgressMonitor monitor) throws java.lang.reflect.InvocationTargetException, InterruptedException {
        }

        static class Runner1Item {

        }

    }

}
