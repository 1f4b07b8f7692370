package com.quaneria.relax.system.ext.menu;

/**
 * Shared by every folder and node built from one root, since each child receives its parent's
 * context.
 */
public class ExtMenuContext implements IMenuContext {

}
