package com.quaneria.erp.migration.ui;

import org.eclipse.swt.widgets.Listener;

public class MigrationValidationEditComposite {

    static class Listener1 implements Listener {

    }

    static class ValidationA {

    }

    static class ValidationB {

    }

}
