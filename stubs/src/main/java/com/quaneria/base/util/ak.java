/* Stand-in for the client's number and value formatting helpers (user locale from aq, else the default locale). */
package com.quaneria.base.util;

import com.quaneria.base.common.aq;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

public class ak {

   private static final BigDecimal THOUSAND = BigDecimal.valueOf(1000L);
   private static final String[] SUFFIXES = {"", "K", "M", "B", "T"};

   private static Locale locale() {
      Locale locale = aq.b();
      return locale != null ? locale : Locale.getDefault();
   }

   /**
    * Formats with the DecimalFormat pattern, rounding half up.
    */
   public static String formatNumber(BigDecimal value, String pattern) {
      DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale()));
      format.setRoundingMode(RoundingMode.HALF_UP);
      return format.format(value);
   }

   /**
    * Short form: the value is divided by 1000 while it is at least 1000 and then shown with the pattern
    * and the suffix K, M, B or T, e.g. 1234567 with "#,###.##" gives "1.23M". With exact set, the value is
    * formatted in full.
    */
   public static String formatNumberApproximate(BigDecimal value, boolean exact, String pattern) {
      if (exact)
         return formatNumber(value, pattern);
      BigDecimal scaled = value;
      int step = 0;
      while (scaled.abs().compareTo(THOUSAND) >= 0 && step < SUFFIXES.length - 1) {
         scaled = scaled.divide(THOUSAND);
         step++;
      }
      return formatNumber(scaled, pattern) + SUFFIXES[step];
   }

   /**
    * Signed percent text: "+12.5%", "-3%", "0%"; null gives "".
    */
   public static String formatPercentString(BigDecimal value) {
      if (value == null)
         return "";
      String text = formatNumber(value.abs(), "#,##0.##") + "%";
      int sign = value.signum();
      return sign > 0 ? "+" + text : sign < 0 ? "-" + text : text;
   }

   /**
    * Default display text: numbers with "#,##0.##", dates in the short date form, other values by
    * toString; null gives "".
    */
   public static String formatDefault(Object value) {
      if (value == null)
         return "";
      if (value instanceof Number) {
         BigDecimal decimal = f.toBigDecimalSafe(value);
         return decimal != null ? formatNumber(decimal, "#,##0.##") : value.toString();
      }
      if (value instanceof Date)
         return DateFormat.getDateInstance(DateFormat.SHORT, locale()).format((Date) value);
      return value.toString();
   }

   /**
    * The first value that is not null or "", or null when there is none.
    */
   public static String selectAny(String[] values) {
      for (String value : values)
         if (value != null && !value.isEmpty())
            return value;
      return null;
   }
}
