package com.quaneria.relax.system.objects;

/**
 * Data validation context of a server-side scriptlet.
 */
public class g {
}
