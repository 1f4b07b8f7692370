/*
 * Declares a public state class in the progress package with no fields or methods.
 */
package com.quaneria.erp.migration.progress;

public class ProgressState {

}
