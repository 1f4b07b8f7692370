/* Stand-in for the client's authorization scope of a query: the authorization codes the signed-in user is granted, by scope code. */
package com.quaneria.common.data.hibernate;

import java.util.Collection;
import java.util.Map;

public class AuthorizationScope {

   private final Map<String, ? extends Collection<String>> m_Granted;

   public AuthorizationScope(Map<String, ? extends Collection<String>> granted) {
      m_Granted = granted;
   }

   /** The codes granted in the scope, or null. */
   public Collection<String> a(String scopeCode) {
      return m_Granted.get(scopeCode);
   }
}
