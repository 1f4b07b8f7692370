/*
 * Checks one reference-filter condition from a schema script and turns it into a Filter that
 * carries the numeric operator code from ExtMenuNode.operator. build validates the field name,
 * maps the operator word, and then picks the value handling by code: codes 107 and 108 store no
 * value, 101 and 102 store a list, and every other code stores one scalar. Each failure raises a
 * MessageException whose text names the reference field and the condition.
 */
package com.quaneria.relax.system.ext.schema;

import com.quaneria.common.customization.CustomizationMenuModel.Filter;
import com.quaneria.exception.MessageException;
import com.quaneria.relax.system.ext.menu.ExtMenuNode;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Checks and builds one reference-filter condition of a schema script, with the operator words of
 * menu filters.
 */
public class RefFilterBuilder {

   /**
    * field is a (dotted) field name of the target record; op one of
    * {@code = != > >= < <= contains starts in notIn empty notEmpty}; value a scalar, an array or
    * collection for in / notIn, ignored for empty / notEmpty. ownerFieldName names the reference
    * field in the error text.
    */
   public static Filter build(String field, String op, Object value, String ownerFieldName) throws MessageException {
      // The error prefix; for example, owner "customer" gives "'customer' refFilter", which later
      // becomes "'customer' refFilter("code")".
      String where = "'" + ownerFieldName + "' refFilter";
      if (field == null || !field.matches(ExtMenuNode.PROPERTY_PATTERN))
         throw new MessageException(where + ": invalid field name " + (field == null ? "null" : "'" + field + "'"));
      Integer operator = ExtMenuNode.operator(op);
      if (operator == null)
         throw new MessageException(where + "(\"" + field + "\"): unknown operator "
            + (op == null ? "null" : "'" + op + "'") + " (" + ExtMenuNode.OPERATORS + ")");
      // Codes 107 and 108 take no value, so any value passed in is dropped and stored as null.
      if (operator == 107 || operator == 108)
         return new Filter(field, operator, op.trim(), null);
      if (operator == 101 || operator == 102)
         return new Filter(field, operator, op.trim(), list(value, where + "(\"" + field + "\")"));
      return new Filter(field, operator, op.trim(), scalar(value, where + "(\"" + field + "\")"));
   }

   private static ArrayList<Serializable> list(Object value, String where) throws MessageException {
      List<Object> raw = new ArrayList<Object>();
      // Arrays of any component type, primitives included, are read through reflection. For
      // example, int[]{1, 2} gives Integer 1 and Integer 2. A null value falls through to the
      // error.
      if (value != null && value.getClass().isArray())
         for (int i = 0, n = Array.getLength(value); i < n; i++)
            raw.add(Array.get(value, i));
      else if (value instanceof Collection)
         raw.addAll((Collection<?>) value);
      else
         throw new MessageException(where + ": value must be an array or a list");
      // An empty array or collection is rejected.
      if (raw.isEmpty())
         throw new MessageException(where + ": empty list");
      ArrayList<Serializable> values = new ArrayList<Serializable>(raw.size());
      // Each element goes through scalar, so a single null or unsupported element fails the whole
      // list.
      for (Object item : raw)
         values.add(scalar(item, where));
      return values;
   }

   private static Serializable scalar(Object value, String where) throws MessageException {
      // Floating values become BigDecimal through their double form. For example, 0.1f widens to
      // 0.10000000149011612.
      if (value instanceof Double || value instanceof Float)
         return BigDecimal.valueOf(((Number) value).doubleValue());
      // A Character is stored as a one-letter String.
      if (value instanceof Character)
         return value.toString();
      if (value instanceof String || value instanceof Integer || value instanceof Long
         || value instanceof Short || value instanceof Byte || value instanceof BigDecimal
         || value instanceof BigInteger || value instanceof Boolean)
         return (Serializable) value;
      // A null value gets a hint to use "empty" instead; any other type is named by its simple
      // class name.
      throw new MessageException(where + ": unsupported value "
         + (value == null ? "null; use \"empty\"" : value.getClass().getSimpleName()) + " (text, number, boolean)");
   }
}
