/*
 * Checks MigrationKey identity, order and display text, and its lower-casing of the reference
 * under a Turkish locale.
 */
package com.quaneria.relax.system.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.quaneria.base.common.aq;

import java.util.Locale;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class MigrationKeyTest {

   @Test
   void identityOrderAndDisplay() {
      MigrationKey key = new MigrationKey(3, "Party", "  AB-1\u00a0", "h1");
      MigrationKey same = new MigrationKey(9, "Party", "ab-1", "h2");
      // The reference is trimmed, a trailing no-break space included, and lower-cased.
      assertEquals("ab-1", key.Reference);
      // Equality and hash ignore the leading number and the last text (3 vs 9, h1 vs h2) but not
      // the type.
      assertEquals(key, same);
      assertEquals(key.hashCode(), same.hashCode());
      assertNotEquals(key, new MigrationKey(3, "Invoice", "ab-1", null));
      TreeSet<MigrationKey> keys = new TreeSet<MigrationKey>();
      keys.add(new MigrationKey(0, "B", "a", null));
      keys.add(new MigrationKey(0, "A", "z", null));
      keys.add(new MigrationKey(0, "A", "b", null));
      // Keys sort by type, then by reference.
      assertEquals("[(A, b), (A, z), (B, a)]", keys.toString());
      assertEquals("(Party, ab-1)", key.toDisplayString());
      key.setDescription("first");
      // A description adds the number as a *3 prefix and the text in brackets.
      assertEquals("*3 (Party, ab-1) [first]", key.toDisplayString());
   }

   @Test
   void referenceIsLowerCasedInTheUserLocale() {
      aq.a(new Locale("tr", "TR"));
      try {
         assertEquals("\u0131i", new MigrationKey(0, "T", "Iİ", null).Reference);
      } finally {
         aq.a(null);
      }
   }
}
