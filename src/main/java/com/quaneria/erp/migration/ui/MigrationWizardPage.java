/*
 * Declares a wizard page implementing f and MigrationEditable with eleven nested parts: Part2
 * takes no action on disposal, Part4 is a progress runnable, Part7 to Part10 are public, and
 * Part11 nests Step1.
 */
package com.quaneria.erp.migration.ui;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.events.DisposeListener;

public class MigrationWizardPage implements com.quaneria.erp.migration.model.f, MigrationEditable {

    static class Part1 {

    }

    static class Part2 implements DisposeListener {
        @Override
        public void widgetDisposed(org.eclipse.swt.events.DisposeEvent event) {
        }
    }

    static class Part3 implements com.quaneria.erp.migration.model.h {

    }

    /**
     * Returns without calling beginTask, worked or done on the monitor, and never checks
     * isCanceled.
     */
    static class Part4 implements IRunnableWithProgress {
        @Override
        public void run(org.eclipse.core.runtime.IProgressMonitor monitor) throws java.lang.reflect.InvocationTargetException, InterruptedException {
        }
    }

    static class Part5 {

    }

    static class Part6 {

    }

    public static class Part7 {

    }

    public static class Part8 {

    }

    public static class Part9 {

    }

    public static class Part10 {

    }

    static class Part11 {

        static class Step1 {

        }

    }

}
