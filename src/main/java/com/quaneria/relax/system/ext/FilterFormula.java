package com.quaneria.relax.system.ext;

import com.quaneria.common.customization.CustomizationMenuModel.Filter;
import com.quaneria.exception.MessageException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Turns reference-filter conditions into a boolean expression of the report formula language,
 * e.g. {@code startsWith($F{code}, 'A') && $F{roleType} == 1}.
 */
public class FilterFormula {

   /**
    * The conditions (on fields of the target record, with the operator codes of
    * ExtMenuNode.operator) joined with " && "; an operator or value the formula language cannot
    * express raises a MessageException.
    */
   public static String toFormula(List<? extends Filter> conditions) throws MessageException {
      StringBuilder sb = new StringBuilder();
      for (Filter condition : conditions) {
         if (sb.length() > 0)
            sb.append(" && ");
         sb.append(term(condition));
      }
      return sb.toString();
   }

   private static String term(Filter condition) throws MessageException {
      String field = "$F{" + condition.Property + "}";
      switch (condition.Operator) {
         case 0:
            return field + " == " + literal(condition.Value);
         case 1:
            return field + " != " + literal(condition.Value);
         case 2:
            return field + " > " + literal(condition.Value);
         case 3:
            return field + " >= " + literal(condition.Value);
         case 4:
            return field + " < " + literal(condition.Value);
         case 5:
            return field + " <= " + literal(condition.Value);
         case 6:
            return "startsWith(" + field + ", " + literal(condition.Value) + ")";
         case 8:
            return "contains(" + field + ", " + literal(condition.Value) + ")";
         case 101:
         case 102:
            return list(field, condition.Operator == 101, condition.Value);
         case 107:
            return field + " == null";
         case 108:
            return field + " != null";
         default:
            throw new MessageException("'" + condition.Property + "': operator " + condition.Operator
               + " has no formula form");
      }
   }

   /**
    * in gives (f == v1 || f == v2), not in gives (f != v1 && f != v2).
    */
   private static String list(String field, boolean in, Serializable value) throws MessageException {
      StringBuilder sb = new StringBuilder("(");
      for (Object item : (List<?>) value) {
         if (sb.length() > 1)
            sb.append(in ? " || " : " && ");
         sb.append(field).append(in ? " == " : " != ").append(literal(item));
      }
      return sb.append(')').toString();
   }

   /**
    * Text in single quotes with quote and backslash escaped; numbers in plain form; true / false.
    */
   private static String literal(Object value) throws MessageException {
      if (value instanceof String) {
         String text = value.toString().replace("\\", "\\\\").replace("'", "\\'");
         return "'" + text + "'";
      }
      if (value instanceof BigDecimal)
         return ((BigDecimal) value).toPlainString();
      if (value instanceof Number || value instanceof Boolean)
         return value.toString();
      throw new MessageException("value " + (value == null ? "null" : value.getClass().getSimpleName())
         + " has no formula form (text, number, boolean)");
   }
}
