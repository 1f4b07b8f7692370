package com.quaneria.relax.system.service;

import com.quaneria.relax.system.objects.UserObjectDef;

import org.hibernate.Session;

/**
 * Data access of user objects (desktop shortcuts and the like).
 */
public class UserObjectAccess
{
   public static final UserObjectAccess INSTANCE = new UserObjectAccess();

   /**
    * The user object with that record number in the session, or null.
    */
   public Object get(Session session, Long reference)
   {
      return reference == null ? null : session.get(UserObjectDef.class, reference);
   }
}
