/*
 * Stand-in for the client's code format parser. A code format is literal text with counter tokens in braces:
 * {n} is counter slot n (1..6) unpadded, {n:w} the same padded with zeros to w digits; e.g. "INV-{1:5}" gives
 * INV-00001, INV-00002, ...
 */
package com.quaneria.common.numbering;

import java.util.ArrayList;
import java.util.List;

public class d {

   /**
    * The literal and token segments of the format, in order; null gives none. An unclosed brace
    * throws IllegalArgumentException.
    */
   public static NumberingTemplateSegment[] a(String codeFormat) {
      List<NumberingTemplateSegment> segments = new ArrayList<>();
      int pos = 0;
      while (codeFormat != null && pos < codeFormat.length()) {
         int open = codeFormat.indexOf('{', pos);
         if (open < 0) {
            segments.add(new NumberingTemplateSegment(codeFormat.substring(pos), false));
            break;
         }
         if (open > pos)
            segments.add(new NumberingTemplateSegment(codeFormat.substring(pos, open), false));
         int close = codeFormat.indexOf('}', open);
         if (close < 0)
            throw new IllegalArgumentException("unclosed '{' in code format: " + codeFormat);
         segments.add(new NumberingTemplateSegment(codeFormat.substring(open + 1, close), true));
         pos = close + 1;
      }
      return segments.toArray(new NumberingTemplateSegment[segments.size()]);
   }
}
