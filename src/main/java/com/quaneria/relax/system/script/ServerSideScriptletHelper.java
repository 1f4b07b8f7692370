/*
 * Package-private class with an empty body that declares no members.
 */
package com.quaneria.relax.system.script;

class ServerSideScriptletHelper {
}
