/* Stand-in for the client's dispatch service marker interface. */
package com.quaneria.common.server.dispatch;

public interface a {
}
