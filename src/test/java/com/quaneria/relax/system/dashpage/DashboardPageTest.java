/*
 * Checks the dashboard page helpers: the value formatter's number, money, sign, code, list,
 * date-name, colour and link output, the object utility's coalesce, and the string resource that
 * reads static fields by name. Only the first test changes JVM state, the default locale, and it
 * sets it back.
 */
package com.quaneria.relax.system.dashpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.quaneria.base.interfaces.f;
import com.quaneria.erp.deposit.objects.FinVoucher;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class DashboardPageTest {

   private final DashboardPageValueFormatter formatter = new DashboardPageValueFormatter(Locale.ENGLISH);

   @Test
   void formatsNumbersMoneyAndSigns() {
      Locale previous = Locale.getDefault();
      // Pins the default locale so the expected separators hold on any machine; finally restores
      // it even when an assertion fails.
      Locale.setDefault(Locale.US);
      try {
         // Numbers get grouping and two rounded decimals (1234.567 to 1,234.57), but a text input
         // with a zero fraction drops it entirely (12.00 to 12).
         assertEquals("1,234.57", formatter.formatNumber(new BigDecimal("1234.567")));
         assertEquals("12", formatter.formatNumber("12.00"));
         assertEquals("1,234.50", formatter.money(1234.5));
         assertEquals("1.23M", formatter.shortNumber(1234567));
         assertEquals("950.00", formatter.shortMoney(950));
         assertEquals("+12.5%", formatter.signedPercent("12.5"));
         assertEquals("-3%", formatter.signedPercent(-3));
         // Text that is not a number gives an empty string rather than an error.
         assertEquals("", formatter.money("abc"));
         assertEquals("-", formatter.sign(-2));
         assertEquals("", formatter.sign(0));
         // bdSelect picks the third argument for a negative value and the second for null.
         assertEquals("neg", formatter.bdSelect("-0.01", "pos", "neg"));
         assertEquals("pos", formatter.bdSelect(null, "pos", "neg"));
      } finally {
         Locale.setDefault(previous);
      }
   }

   @Test
   void formatsCodesListsNamesColoursAndLinks() {
      FinVoucher card = new FinVoucher();
      card.setCode("V-7");
      assertEquals("V-7", formatter.formatCode(card));
      assertEquals("abc", formatter.formatCode("abc"));
      // Strings are quoted with the apostrophe escaped, null stays a bare word, and decimals lose
      // trailing zeros (2.50 to 2.5), yet 100 stays plain rather than in exponent form.
      assertEquals("1,'a\\'b',null,2.5,100", formatter.formatList(Arrays.asList(1, "a'b", null, new BigDecimal("2.50"), new BigDecimal("100"))));
      // GregorianCalendar months start at zero, so 2 is March; dayName(1) matches Calendar.SUNDAY.
      assertEquals("March", formatter.monthName(new GregorianCalendar(2024, 2, 5).getTime()));
      assertEquals("Sunday", formatter.dayName(1));
      assertEquals("bg-focus", DashboardPageValueFormatter.getTextColor(7));
      assertEquals("<a href=\"/x\">5</a>", DashboardPageValueFormatter.wrapUrl("5", "/x"));
      // A zero count is returned without a link.
      assertEquals("0", DashboardPageValueFormatter.wrapUrl("0", "/x"));
   }

   @Test
   void coalesceSkipsNullAndEmptyContent() {
      DashboardPageObjectUtil util = new DashboardPageObjectUtil(Locale.ENGLISH);
      f blank = () -> "  ";
      f named = () -> "x";
      assertEquals("b", util.coalesce(null, "b"));
      assertEquals("b", util.coalesce(blank, "b"));
      assertSame(named, util.coalesce(named, "b"));
   }

   /**
    * Never read directly; the resource test below reaches it only by name, hence the suppression.
    */
   @SuppressWarnings("unused")
   private static final String GREETING = "hello";

   @Test
   void stringResourceReadsStaticFieldsOfTheClass() {
      IDashPageStringResource resource = new DashPageStringResourceFactory().forClass(DashboardPageTest.class.getName());
      assertEquals("hello", resource.getValue("GREETING"));
      // An instance field is not returned, only static ones.
      assertNull(resource.getValue("formatter"));
      assertNull(resource.getValue("missing"));
      assertSame(IDashPageStringResource.NULL, new DashPageStringResourceFactory().forClass("no.such.Type"));
   }
}
