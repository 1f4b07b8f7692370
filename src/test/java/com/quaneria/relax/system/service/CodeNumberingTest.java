/*
 * Checks automatic code numbering for FinVoucher records against a template with the format
 * "V-{1:4}". The first test saves the template, runs its after-save step, and checks that a
 * counter row keyed by the template's class hash exists. It then inserts vouchers one at a time,
 * each in its own transaction, and compares the codes they end up with. The second test checks the
 * per-counter limits that preprocessTokens derives from the template's increment tokens.
 */
package com.quaneria.relax.system.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quaneria.common.data.objects.b;
import com.quaneria.common.numbering.NumberingTemplateToken;
import com.quaneria.common.numbering.NumberingTemplateTokenIncrement;
import com.quaneria.erp.deposit.objects.FinVoucher;
import com.quaneria.relax.client.ErpServer;
import com.quaneria.relax.system.objects.NumberingCounter;
import com.quaneria.relax.system.objects.NumberingTemplate;

import org.junit.jupiter.api.Test;

class CodeNumberingTest {

   /**
    * The flush makes the insert run inside the transaction, so getCode returns the code the
    * voucher holds after saving. The voucher keeps the typed code or gets a numbered one,
    * depending on the edit policy.
    */
   private static String insert(String typedCode, int editPolicy) {
      return ErpServer.inTransaction(session -> {
         FinVoucher voucher = new FinVoucher();
         voucher.setCode(typedCode);
         voucher.setCodeEditPolicy(editPolicy);
         session.save(voucher);
         session.flush();
         return voucher.getCode();
      });
   }

   @Test
   void insertsGetConsecutiveCodesTypedCodesStayAndTakenCodesAreSkipped() {
      NumberingTemplate template = new NumberingTemplate();
      template.setSchemaName(FinVoucher.class.getName());
      template.synchronizeClassHash();
      template.setCodeFormat("V-{1:4}");
      ErpServer.inTransaction(session -> {
         session.save(template);
         template.doAfterSave(new b(session));
         return null;
      });
      assertNotNull(ErpServer.inTransaction(session -> session.get(NumberingCounter.class, template.getClassHash())));
      // The cache is cleared after the template and counter are stored and before any voucher is
      // inserted.
      IDataObjectCodeCodeInitializer.getInstance().clearCache(null);

      assertEquals("V-0001", insert(null, NumberingTemplate.EDIT_ENABLED));
      assertEquals("V-0002", insert(null, NumberingTemplate.EDIT_ENABLED));
      // With editing enabled, a typed code is kept and the counter does not advance, so the next
      // numbered code is still V-0003.
      assertEquals("HAND-1", insert("HAND-1", NumberingTemplate.EDIT_ENABLED));
      // With editing disabled, the typed "HAND-2" is ignored and the voucher takes the next
      // number.
      assertEquals("V-0003", insert("HAND-2", NumberingTemplate.EDIT_DISABLED));
      assertEquals("V-0004", insert("V-0004", NumberingTemplate.EDIT_ENABLED));
      // V-0004 was already used as a typed code, so numbering skips it and gives V-0005.
      assertEquals("V-0005", insert(null, NumberingTemplate.EDIT_ENABLED));
   }

   @Test
   void counterLimitsComeFromTheNarrowestPad() {
      NumberingTemplate template = new NumberingTemplate();
      template.setTokens(new NumberingTemplateToken[] {new NumberingTemplateToken("A"),
         new NumberingTemplateTokenIncrement(2, 5), new NumberingTemplateTokenIncrement(2, 3), new NumberingTemplateTokenIncrement(7, 2)});
      template.preprocessTokens();
      // Counter 2 has two increment tokens, with pads 5 and 3, and gets the limit 10^3 = 1000 from
      // the narrower pad. The other slots keep 100000000.
      assertArrayEquals(new long[] {100000000L, 1000L, 100000000L, 100000000L, 100000000L, 100000000L}, template.getCounters());
      template.setTokens(new NumberingTemplateToken[] {new NumberingTemplateToken("A")});
      template.preprocessTokens();
      // A template made only of literal tokens has no counters at all.
      assertNull(template.getCounters());
   }
}
