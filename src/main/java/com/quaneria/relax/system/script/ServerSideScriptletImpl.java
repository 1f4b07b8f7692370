/*
 * Implements both scriptlet interfaces, and its validation-context method always returns null.
 */
package com.quaneria.relax.system.script;

import com.quaneria.relax.system.objects.g;

public class ServerSideScriptletImpl implements IServerSideDataScriptlet, IServerSideScriplet {

    @Override
    public g calcDataValidationContext() {
        return null;
    }

}
