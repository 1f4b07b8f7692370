/* Stand-in for the client's JFace helper marker interface. */
package com.quaneria.jface;

public interface ar {
}
