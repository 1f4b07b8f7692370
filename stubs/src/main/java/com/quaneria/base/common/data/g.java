/* Stand-in for the client's marker interface of operation handlers. */
package com.quaneria.base.common.data;

public interface g {
}
