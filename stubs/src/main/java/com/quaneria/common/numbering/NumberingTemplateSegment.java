/* Stand-in for the client's numbering template segment: one piece of a code format, literal text or a {token}. */
package com.quaneria.common.numbering;

public class NumberingTemplateSegment {

   private final String m_Text;
   private final boolean m_Token;

   public NumberingTemplateSegment(String text, boolean token) {
      m_Text = text;
      m_Token = token;
   }

   /** The literal text, or the token text between the braces. */
   public String getText() {
      return m_Text;
   }

   public boolean isToken() {
      return m_Token;
   }
}
