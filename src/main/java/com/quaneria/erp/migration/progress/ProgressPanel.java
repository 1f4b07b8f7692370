/*
 * Groups three nested helpers for the panel: Step2 takes no action when a control moves or is
 * resized, and Step3 implements MigrationInfoItem.Callback.
 */
package com.quaneria.erp.migration.progress;

import org.eclipse.swt.events.ControlListener;

public class ProgressPanel {

    static class Step1 {

    }

    static class Step2 implements ControlListener {
        @Override
        public void controlMoved(org.eclipse.swt.events.ControlEvent event) {
        }

        @Override
        public void controlResized(org.eclipse.swt.events.ControlEvent event) {
        }
    }

    static class Step3 implements MigrationInfoItem.Callback {

    }

}
