/* Stand-in for the client's user access-control marker interface. */
package com.quaneria.base.acl;

public interface c {
}
