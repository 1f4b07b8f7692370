/* Stand-in for the client's data-object marker interface. */
package com.quaneria.base.interfaces;

public interface IDataObject {
}
