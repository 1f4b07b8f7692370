package com.quaneria.relax.system.service;

import com.quaneria.common.numbering.NumberingTemplateToken;
import com.quaneria.common.numbering.NumberingTemplateTokenIncrement;
import com.quaneria.relax.system.objects.NumberingCounter;
import com.quaneria.relax.system.objects.NumberingTemplate;

import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.engine.spi.SessionImplementor;

/**
 * Generates record codes from a numbering template and its counter row.
 */
public class NumberingCodeGenerator
{
   /**
    * The next code of the template: literal tokens as they are, each counter token as the next
    * value of its slot, padded with zeros to its length. Every slot the template uses advances by
    * one per code. Unless preview is set, the new values are written to the template's
    * NumberingCounter row (created when missing) in the session's transaction. A slot past its
    * limit (10^width) throws IllegalStateException.
    */
   public static String nextCode(SessionImplementor session, NumberingTemplate template, boolean preview)
   {
      // A child session on the same connection and transaction keeps the counter update out of
      // the flush that may be running in the caller's session (pre-insert listeners).
      try (Session counters = session.sessionWithOptions().connection().openSession())
      {
         NumberingCounter counter = counters.get(NumberingCounter.class, template.getCounterClassHash(), LockMode.PESSIMISTIC_WRITE);
         if (counter == null)
         {
            counter = new NumberingCounter();
            counter.setClassHash(template.getCounterClassHash());
            if (!preview)
               counters.save(counter);
         }
         long[] next = new long[6];
         StringBuilder code = new StringBuilder();
         for (NumberingTemplateToken token : template.getTokens())
         {
            if (!(token instanceof NumberingTemplateTokenIncrement))
            {
               code.append(token.getText());
               continue;
            }
            NumberingTemplateTokenIncrement increment = (NumberingTemplateTokenIncrement) token;
            int slot = increment.getIndex();
            if (next[slot - 1] == 0)
            {
               next[slot - 1] = counter.getCounter(slot) + 1;
               long[] limits = template.getCounters();
               if (limits != null && next[slot - 1] >= limits[slot - 1])
                  throw new IllegalStateException("numbering counter " + slot + " of '" + template.getSchemaName() + "' is full");
            }
            String digits = Long.toString(next[slot - 1]);
            for (int pad = increment.getPadLength() - digits.length(); pad > 0; pad--)
               code.append('0');
            code.append(digits);
         }
         if (!preview)
         {
            for (int slot = 1; slot <= 6; slot++)
               if (next[slot - 1] != 0)
                  counter.setCounter(slot, next[slot - 1]);
            counters.flush();
         }
         return code.toString();
      }
   }
}
