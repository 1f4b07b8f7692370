/* Stand-in for the client's interface of records that carry a code generated from a numbering template. */
package com.quaneria.common.data.objects;

public interface j {

   String getCode();

   void setCode(String code);

   /** The code last generated for the record. */
   String getGeneratedCode();

   /** 1 when the code may not be edited by hand. */
   int getCodeEditPolicy();

   /** The schema name of the numbering template. */
   String getNumberingTemplate();
}
