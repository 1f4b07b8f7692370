/*
 * Holds only an empty package-private static nested class named a.
 */
package com.quaneria.relax.system.data;

public class e
{
   static class a
   {

   }

}
