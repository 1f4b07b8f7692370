/* Stand-in for the client's interface of data objects that are referenced by their record number. */
package com.quaneria.base.interfaces;

import java.io.Serializable;

public interface IDataObjectRefType {

   Serializable getReference_2();

   /** The record number as the data facades hand it back after a save. */
   default Serializable getReference() {
      return getReference_2();
   }
}
