/*
 * Declares the ChangeListener interface, which PrestoMigrationModel and MigrationNodeEditor
 * implement, alongside three JFace progress runnables and two Guava suppliers. Each run method
 * returns without using its monitor, and each get returns null.
 */
package com.quaneria.erp.migration.ui;

import com.google.common.base.Supplier;

import org.eclipse.jface.operation.IRunnableWithProgress;

public class MigrationProgressRunner {

    static class Runner1 implements IRunnableWithProgress {
        @Override
        public void run(org.eclipse.core.runtime.IProgressMonitor monitor) throws java.lang.reflect.InvocationTargetException, InterruptedException {
        }

        static class Runner1Item {

        }

    }

    /**
     * Implements the raw Guava Supplier, so callers receive Object and must cast; here get yields
     * null on every call.
     */
    static class Supplier2 implements Supplier {
        @Override
        public Object get() {
            return null;
        }
    }

    static class Supplier3 implements Supplier {
        @Override
        public Object get() {
            return null;
        }
    }

    static class Runner4 implements IRunnableWithProgress {
        @Override
        public void run(org.eclipse.core.runtime.IProgressMonitor monitor) throws java.lang.reflect.InvocationTargetException, InterruptedException {
        }
    }

    static class Runner5 implements IRunnableWithProgress {
        @Override
        public void run(org.eclipse.core.runtime.IProgressMonitor monitor) throws java.lang.reflect.InvocationTargetException, InterruptedException {
        }
    }

    static class Helper10 {

    }

    /**
     * Declares no methods, so an implementing class takes on no required callbacks.
     */
    public interface ChangeListener {

    }

}
