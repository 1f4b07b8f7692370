/*
 * Public class with an empty body that declares no members.
 */
package com.quaneria.relax.system.script;

public class ScriptContext {
}
