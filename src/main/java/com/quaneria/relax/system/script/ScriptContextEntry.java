/*
 * Public class with an empty body and no declared fields.
 */
package com.quaneria.relax.system.script;

public class ScriptContextEntry {
}
