/*
 * Checks the schema field builder: chained calls set the name, captions, required flag, length and
 * enum items, and each refFilter call folds one more term into the field's reference condition.
 * Invalid filters throw and leave the condition unchanged.
 */
package com.quaneria.relax.system.ext.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneria.exception.MessageException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ExtFieldBuilderTest {

   @Test
   void chainSetsTheFieldAndJoinsReferenceFilters() {
      ExtSchemaModel model = new ExtSchemaModel();
      ExtFieldBuilder party = new ExtSchemaBuilder(model).field("party");
      party.caption("Cari", "Party").required().maxLen(40)
         .item(1, "Bir", "One").item(2, "İki", "Two")
         .refFilter("code", "starts", "A'B")
         .refFilter("roleType", new int[] {1, 3})
         .refFilter("name", "notEmpty", null)
         .refFilter("limit", "<=", 2.5)
         .onDelete("clear");
      ExtSchemaModel.Field field = model.Fields.get(0);
      assertEquals("party", field.Name);
      assertEquals("Party", field.CaptionEn);
      assertTrue(field.Required);
      assertEquals(2, field.EnumItems.size());
      // Each refFilter wraps the condition so far in parentheses and adds && and its own term.
      // Here starts gives startsWith with the apostrophe escaped, an int array gives an OR of
      // equalities, and notEmpty with null gives != null.
      assertEquals("(((startsWith($F{code}, 'A\\'B')) && ($F{roleType} == 1 || $F{roleType} == 3))"
         + " && $F{name} != null) && $F{limit} <= 2.5", field.RefCondition);
      // A blank condition clears it to null.
      party.refCondition("  ");
      assertNull(field.RefCondition);
      // a filter added to a condition with an OR applies to the whole condition
      party.refCondition("$F{kind} == 1 || $F{kind} == 2").refFilter("active", true);
      assertEquals("($F{kind} == 1 || $F{kind} == 2) && $F{active} == true", field.RefCondition);
   }

   @Test
   void badConditionsRaiseMessageExceptions() {
      ExtFieldBuilder builder = new ExtSchemaBuilder(new ExtSchemaModel()).field("party");
      // The bad inputs are: an unknown operator, a name starting with a digit, a null value, in
      // with a non-list, notIn with an empty list, and an unsupported value type.
      for (Object[] bad : new Object[][] {{"code", "like", "A"}, {"1code", "=", "A"}, {"code", "=", null},
            {"code", "in", "A"}, {"code", "notIn", Arrays.asList()}, {"code", "=", new Object()}}) {
         IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> builder.refFilter((String) bad[0], (String) bad[1], bad[2]));
         assertInstanceOf(MessageException.class, e.getCause());
         assertTrue(e.getMessage().startsWith("'party' refFilter"), e.getMessage());
      }
      // No failed call left part of a term behind.
      assertNull(builder.getField().RefCondition);
   }
}
