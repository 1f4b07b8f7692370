/* Stand-in for the client's save context handed to objects after they are saved. */
package com.quaneria.common.data.objects;

import org.hibernate.Session;

public class b {

   public Session a;

   public b(Session session) {
      a = session;
   }
}
