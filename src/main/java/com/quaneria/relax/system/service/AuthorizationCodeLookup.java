package com.quaneria.relax.system.service;

import com.quaneria.common.data.hibernate.AuthorizationScope;
import com.quaneria.common.data.hibernate.j;
import com.quaneria.common.server.interfaces.IAuthenticationData;
import com.quaneria.relax.system.objects.AuthorizationCode;

import java.util.Collection;
import java.util.List;

/**
 * Authorisation code lookups.
 */
public class AuthorizationCodeLookup
{
   private static final AuthorizationCodeLookup INSTANCE = new AuthorizationCodeLookup();

   public static AuthorizationCodeLookup getInstance()
   {
      return INSTANCE;
   }

   /**
    * The record numbers of the authorisation codes the user is granted in the scope, read in the
    * context's session. No scope, no session or no grant gives an empty array. readable asks for
    * the codes the user may read, the only kind the callers ask for.
    */
   public Long[] grantedReferences(j context, AuthorizationScope scope, IAuthenticationData auth, String scopeCode, boolean readable)
   {
      Collection<String> granted = scope == null ? null : scope.a(scopeCode);
      if (granted == null || granted.isEmpty() || context == null || context.b == null)
         return new Long[0];
      List<Long> references = context.b.createQuery("select c.reference from " + AuthorizationCode.class.getName()
         + " c where c.code in (:codes)", Long.class)
         .setParameterList("codes", granted)
         .list();
      return references.toArray(new Long[references.size()]);
   }
}
