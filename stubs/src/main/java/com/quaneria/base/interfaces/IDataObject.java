/* Stand-in for the client's data-object marker interface. */
package com.quaneria.base.interfaces;

import java.io.Serializable;

public interface IDataObject extends Serializable {
}
