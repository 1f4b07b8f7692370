/* Stand-in for the client's JFace helper holding the filter marker interface. */
package com.quaneria.jface;

public class av {
    /** Marker of a filter contribution. */
    public interface c {
    }
}
