/*
 * Holds three nested handlers plus ContextEntry, a public Serializable entry that implements f.
 */
package com.quaneria.erp.migration.ui;

import java.io.Serializable;

public class MigrationContextItemEditorComposite {

    static class Handler1 {

    }

    static class Handler2 {

    }

    static class Handler3 implements com.quaneria.workbench.validators.c.a {

    }

    public static class ContextEntry implements com.quaneria.base.interfaces.f, Serializable {

        /**
         * {@inheritDoc}
         */
        @Override
        public String toCaption() {

            // Returns null whatever the entry holds, so no caption text is produced for any
            // ContextEntry.
            return null;
        }

    }

}
