/* Stand-in for the client's screen collection marker interface. */
package com.quaneria.bui.wp;

public interface i {
}
