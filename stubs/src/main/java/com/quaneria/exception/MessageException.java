/* Stand-in for the client's checked exception that carries a message for the user. */
package com.quaneria.exception;

public class MessageException extends Exception {
   private static final long serialVersionUID = 1L;

   public MessageException(String message) {
      super(message);
   }
}
