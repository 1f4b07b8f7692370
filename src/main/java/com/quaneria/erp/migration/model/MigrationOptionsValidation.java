package com.quaneria.erp.migration.model;

/** Run options of a validation. */
public class MigrationOptionsValidation extends MigrationOptionsSaveBean
{
}
