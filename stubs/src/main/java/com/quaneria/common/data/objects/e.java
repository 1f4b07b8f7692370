/* Stand-in for the client's interface of objects told after they are saved. */
package com.quaneria.common.data.objects;

public interface e {

   void doAfterSave(b context);
}
