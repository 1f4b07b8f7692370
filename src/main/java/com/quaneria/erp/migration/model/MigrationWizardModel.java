package com.quaneria.erp.migration.model;

import org.eclipse.jface.operation.IRunnableWithProgress;

public class MigrationWizardModel {

    static class Runner1 implements IRunnableWithProgress {

        static class Runner1Item {

        }

    }

}
