package com.quaneria.erp.migration.ui;

import org.eclipse.swt.widgets.Listener;

public class MigrationPageFactory {

    static class Factory1 {

    }

    static class Factory2 {

        static class Listener1 implements Listener {

        }

    }

    static class Factory3 {

    }

    static class Factory4 {

    }

    static class Factory5 {

    }

}
