/* Stand-in for the client's base class of objects sent with a remote call. */
package com.quaneria.common.rmi;

import java.io.Serializable;

public class DefaultRmiObjectListHandler implements Serializable {
   private static final long serialVersionUID = 1L;
}
