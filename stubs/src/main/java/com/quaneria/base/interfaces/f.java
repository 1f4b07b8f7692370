/* Stand-in for the client's captioned-value interface: a value that can show itself as a caption. */
package com.quaneria.base.interfaces;

public interface f {

   String toCaption();

   /**
    * True when the value has no content to show: its caption is null or blank.
    */
   default boolean contentEmpty(boolean strict) {
      String caption = toCaption();
      return caption == null || caption.trim().isEmpty();
   }
}
