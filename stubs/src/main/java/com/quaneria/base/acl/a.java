/* Stand-in for the client's user-group access-control marker interface. */
package com.quaneria.base.acl;

public interface a {
}
