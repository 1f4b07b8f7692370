/* Stand-in for the client's numbering token builder: turns format segments into tokens (see d for the format). */
package com.quaneria.common.numbering;

public class e {

   /**
    * Literal segments give literal tokens, {n} / {n:w} give counter tokens; any other token throws
    * IllegalArgumentException.
    */
   public NumberingTemplateToken[] a(NumberingTemplateSegment[] segments) {
      NumberingTemplateToken[] tokens = new NumberingTemplateToken[segments.length];
      for (int i = 0; i < segments.length; i++) {
         String text = segments[i].getText();
         if (!segments[i].isToken()) {
            tokens[i] = new NumberingTemplateToken(text);
            continue;
         }
         if (!text.matches("[1-6](:[0-9]{1,2})?"))
            throw new IllegalArgumentException("unknown code format token {" + text + "}");
         int colon = text.indexOf(':');
         tokens[i] = new NumberingTemplateTokenIncrement(text.charAt(0) - '0', colon < 0 ? 0 : Integer.parseInt(text.substring(colon + 1)));
      }
      return tokens;
   }
}
