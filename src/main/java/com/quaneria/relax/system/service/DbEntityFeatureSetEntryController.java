/*
 * Public class with an empty body that declares no members.
 */
package com.quaneria.relax.system.service;

public class DbEntityFeatureSetEntryController {
}
