/*
 * Checks the menu script API: chained calls on the context, folders and nodes build a tree of Node
 * objects in the model, and bad input is collected as error texts while the chain goes on. The
 * last test pins the operator words that ExtMenuNode.operator accepts and the codes they map to.
 */
package com.quaneria.relax.system.ext.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneria.common.customization.CustomizationMenuModel.Node;
import com.quaneria.erp.deposit.objects.FinParty;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ExtMenuContextTest {

   @Test
   void scriptBuildsTheMenuTree() {
      ExtMenuContext ctx = new ExtMenuContext();
      // The building calls go through the IMenuContext interface, while ctx reads back the model
      // and the errors.
      IMenuContext script = ctx;
      ExtMenuFolder fleet = script.module("fleet", "Fleet", "/icons/car16.png");
      fleet.folder("fleet.lists", "Lists").sortKey("01")
         .node("fleet.customers", "Customers").opensWp(FinParty.class, "kind", Arrays.asList("CUSTOMER", "SUPPLIER"))
         .filter("creditLimit", ">", 2.5).initial("name", 'N');
      // The in call names a root that no module call created; it appears as a root with that id
      // and a null caption.
      script.in("finance").node("finance.web", "Web").opensWebApp("SERVICE");

      assertTrue(ctx.getErrors().isEmpty(), ctx.getErrors().toString());
      Node module = ctx.getModel().Roots.get(0);
      assertEquals("/icons/car16.png", module.Icon);
      Node lists = module.Children.get(0);
      assertEquals("01", lists.SortKey);
      Node customers = lists.Children.get(0);
      assertEquals(4, customers.Kind);
      assertEquals(2, customers.TargetKind);
      assertEquals(FinParty.class.getName(), customers.Target);
      assertEquals(101, customers.Filters.get(0).Operator);
      assertEquals(Arrays.asList("CUSTOMER", "SUPPLIER"), customers.Filters.get(0).Value);
      assertEquals(new BigDecimal("2.5"), customers.Filters.get(1).Value);
      assertEquals("N", customers.InitialValues.get("name"));
      Node finance = ctx.getModel().Roots.get(1);
      assertEquals("finance", finance.Id);
      assertNull(finance.Caption);
      assertEquals(3, finance.Children.get(0).TargetKind);
   }

   @Test
   void rejectedInputsAreRecordedAndTheChainGoesOn() {
      ExtMenuContext ctx = new ExtMenuContext();
      ExtMenuNode node = ctx.module("m", "M").node("n", "N").opensCollection("car")
         .filter("code", "like", "A")
         .filter("code", "=", null)
         .filter("${x}", "A")
         .filter("code", "in", new int[0])
         .opensWebApp("APP");
      // Twenty-one filters after the rejected ones: the leaf keeps 20, and one error is logged.
      for (int i = 0; i < 21; i++)
         node.filter("f" + i, i);
      node.initial("code", new Object());
      ctx.module("m", "again");

      // The exact texts, in call order; changing a message or the order of the checks breaks this
      // list.
      assertEquals(Arrays.asList(
         "'n' filter(\"code\"): bilinmeyen işleç 'like' (" + ExtMenuNode.OPERATORS + ")",
         "'n' filter(\"code\"): değer null; boş kayıtlar için \"empty\" kullanın",
         "'n' filter: geçersiz alan adı '${x}'",
         "'n' filter(\"code\", \"in\"): liste 1-1000 öğe olmalı",
         "'n' düğümünün hedefi iki kez verildi",
         "'n': en çok 20 filter",
         "'n' initial(\"code\"): desteklenmeyen değer türü Object (metin, sayı, mantıksal, tarih)",
         "'m': menu id given twice"), ctx.getErrors());
      Node leaf = ctx.getModel().Roots.get(0).Children.get(0);
      assertEquals(20, leaf.Filters.size());
      // The second target still replaces the first, even though it is logged as given twice.
      assertEquals(3, leaf.TargetKind);
      assertEquals("APP", leaf.Target);
   }

   @Test
   void operatorWordsAndAliases() {
      assertEquals(0, ExtMenuNode.operator(" EQ "));
      assertEquals(102, ExtMenuNode.operator("Not In"));
      assertEquals(108, ExtMenuNode.operator("notEmpty"));
      assertEquals(5, ExtMenuNode.operator("le"));
      // Outer spaces and letter case are ignored, but two inner spaces are not accepted.
      assertNull(ExtMenuNode.operator("not  in"));
      assertNull(ExtMenuNode.operator(null));
   }
}
