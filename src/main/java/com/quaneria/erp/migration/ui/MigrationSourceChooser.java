/*
 * Groups five nested steps for the chooser: Step1 implements l, Step4 nests an SWT listener whose
 * handleEvent does nothing, and only Step5 is public.
 */
package com.quaneria.erp.migration.ui;

import org.eclipse.swt.widgets.Listener;

public class MigrationSourceChooser {

    static class Step1 implements com.quaneria.workbench.operation.l {

    }

    static class Step2 {

    }

    static class Step3 {

    }

    static class Step4 {

        static class Listener1 implements Listener {
            @Override
            public void handleEvent(org.eclipse.swt.widgets.Event event) {
            }
        }

    }

    public static class Step5 {

    }

}
