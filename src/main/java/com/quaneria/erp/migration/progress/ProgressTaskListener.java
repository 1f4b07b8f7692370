/*
 * Declares a listener interface with no methods, implemented by MigrationEditorBuilder.Step7.
 */
package com.quaneria.erp.migration.progress;

public interface ProgressTaskListener {

}
