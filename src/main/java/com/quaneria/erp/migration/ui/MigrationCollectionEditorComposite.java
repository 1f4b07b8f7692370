/*
 * Declares a composite class holding two nested handler classes, neither with members.
 */
package com.quaneria.erp.migration.ui;

public class MigrationCollectionEditorComposite {

    static class Handler1 {

    }

    static class Handler2 {

    }

}
