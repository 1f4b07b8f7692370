package com.quaneria.relax.system.script;

public class ServerSideScriptletImpl implements IServerSideDataScriptlet, IServerSideScriplet {

}
