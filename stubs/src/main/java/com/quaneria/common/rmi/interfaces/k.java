/* Stand-in for the client's remote request marker interface. */
package com.quaneria.common.rmi.interfaces;

public interface k {
}
