/* Stand-in for the client's numbering counter token: the next value of counter slot index, padded with zeros. */
package com.quaneria.common.numbering;

public class NumberingTemplateTokenIncrement extends NumberingTemplateToken {

   private final int m_Index;
   private final int m_PadLength;

   public NumberingTemplateTokenIncrement(int index, int padLength) {
      super(null);
      m_Index = index;
      m_PadLength = padLength;
   }

   /** The counter slot, 1..6. */
   public int getIndex() {
      return m_Index;
   }

   /** The zero-padded width; 0 for none. */
   public int getPadLength() {
      return m_PadLength;
   }
}
