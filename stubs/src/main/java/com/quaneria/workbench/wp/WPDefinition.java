/* Stand-in for the client's screen definition: the item class a screen shows, its title, type and class hash. */
package com.quaneria.workbench.wp;

import java.nio.charset.StandardCharsets;

public abstract class WPDefinition<T> {
    private final Class<T> itemClass;
    private final String browserTitle;
    private final int canonicalType;

    protected WPDefinition(Class<T> itemClass, String browserTitle, int canonicalType) {
        this.itemClass = itemClass;
        this.browserTitle = browserTitle;
        this.canonicalType = canonicalType;
    }

    /** The screen's identity: its class name. */
    public String getCanonicalName() {
        return getClass().getCanonicalName();
    }

    public Class<T> getItemClass() {
        return itemClass;
    }

    public String getBrowserTitle() {
        return browserTitle;
    }

    /** The type number of the records the screen shows. */
    public int getCanonicalType() {
        return canonicalType;
    }

    /** The class hash: a 64-bit FNV-1a hash of the canonical name. */
    public long D() {
        long hash = 0xcbf29ce484222325L;
        for (byte b : getCanonicalName().getBytes(StandardCharsets.UTF_8)) {
            hash ^= b & 0xff;
            hash *= 0x100000001b3L;
        }
        return hash;
    }
}
