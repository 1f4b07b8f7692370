package com.quaneria.relax.system.ext;

import com.quaneria.exception.MessageException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Turns reference-filter conditions into a boolean expression of the report formula language,
 * e.g. {@code startsWith($F{code}, 'A') && $F{roleType} == 1}.
 */
public class e {

   /**
    * One condition on a field of the target record. Operator codes are those of
    * ExtMenuNode.operator: 0 =, 1 !=, 2 &gt;, 3 &gt;=, 4 &lt;, 5 &lt;=, 6 starts, 8 contains,
    * 101 in, 102 not in, 107 empty, 108 not empty.
    */
   public static class Condition implements Serializable {
      private static final long serialVersionUID = 1L;

      public final String Field;
      public final int Operator;
      /** A scalar, a list for in / not in, null for empty / not empty. */
      public final Serializable Value;

      public Condition(String field, int operator, Serializable value) {
         Field = field;
         Operator = operator;
         Value = value;
      }
   }

   /**
    * The conditions joined with " && "; an empty list or an operator or value the formula language
    * cannot express raises a MessageException.
    */
   public static String a(List<? extends Condition> conditions) throws MessageException {
      if (conditions == null || conditions.isEmpty())
         throw new MessageException("no condition given");
      StringBuilder sb = new StringBuilder();
      for (Condition condition : conditions) {
         if (sb.length() > 0)
            sb.append(" && ");
         sb.append(term(condition));
      }
      return sb.toString();
   }

   private static String term(Condition condition) throws MessageException {
      String field = "$F{" + condition.Field + "}";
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
            throw new MessageException("'" + condition.Field + "': operator " + condition.Operator
               + " has no formula form");
      }
   }

   /**
    * in gives (f == v1 || f == v2), not in gives (f != v1 && f != v2).
    */
   private static String list(String field, boolean in, Serializable value) throws MessageException {
      if (!(value instanceof List) || ((List<?>) value).isEmpty())
         throw new MessageException(field + ": in / notIn needs a non-empty list");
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
      if (value instanceof String || value instanceof Character) {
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
