package com.quaneria.relax.system.script;

/**
 * Marker of server-side data scriptlets.
 */
public interface IServerSideDataScriptlet {
}
