/* Stand-in for the client's numbering template token: a literal piece of a generated code. */
package com.quaneria.common.numbering;

public class NumberingTemplateToken {

   private final String m_Text;

   public NumberingTemplateToken(String text) {
      m_Text = text;
   }

   /** The text the token puts into the code. */
   public String getText() {
      return m_Text;
   }
}
