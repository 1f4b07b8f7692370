/* Stand-in for the client's data of the signed-in user. */
package com.quaneria.common.server.interfaces;

public interface IAuthenticationData {

   /** 0 for a normal user, above 0 for an administrator. */
   int getAdminLevel();
}
