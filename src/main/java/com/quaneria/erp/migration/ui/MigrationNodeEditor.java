package com.quaneria.erp.migration.ui;

import org.eclipse.swt.widgets.Listener;

public class MigrationNodeEditor {

    static class Listener1 implements Listener {

    }

    static class Handler2 implements MigrationProgressRunner.ChangeListener {

    }

    static class ActionImpl implements MigrationAction {

    }

}
