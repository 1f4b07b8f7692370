/*
 * Turns raw values into display strings for dashboard pages: numbers are converted by
 * f.toBigDecimalSafe and formatted by ak, lists become comma-joined script literals, and dates and
 * weekdays use the stored locale. shortNumber, shortMoney, money and formatNumber return an empty
 * string when conversion yields null.
 */
package com.quaneria.relax.system.dashpage;

import com.quaneria.base.string.ae;
import com.quaneria.base.util.ak;
import com.quaneria.base.util.f;
import com.quaneria.relax.system.objects.DataCardBase;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
@KeepClassMemberNames
public class DashboardPageValueFormatter {

  public static String[] CSS_TEXT_COLOR_PALETTE = {"bg-warning", "bg-focus", "bg-primary", "bg-info", "bg-secondary", "bg-success"};

  private Locale m_Locale;

  public DashboardPageValueFormatter(Locale locale) {
    super();
    m_Locale = locale;
  }

  public Locale getLocale() {
    return m_Locale;
  }

  /**
   * shortNumber and shortMoney differ from formatNumber and money only in calling
   * formatNumberApproximate instead of formatNumber.
   */
  public String shortNumber(Object value) {
    BigDecimal decimal = f.toBigDecimalSafe(value);
    if (decimal != null) {
      return ak.formatNumberApproximate(decimal, false, "#,###.##");
    }
    return "";
  }

  public String shortMoney(Object value) {
    BigDecimal decimal = f.toBigDecimalSafe(value);
    if (decimal != null) {
      return ak.formatNumberApproximate(decimal, false, "#,##0.00");
    }
    return "";
  }


  public String money(Object value) {
    BigDecimal decimal = f.toBigDecimalSafe(value);
    if (decimal != null) {
      return ak.formatNumber(decimal, "#,##0.00");
    }
    return "";
  }

  public String formatNumber(Object value) {
    BigDecimal decimal = f.toBigDecimalSafe(value);
    if (decimal != null) {
      return ak.formatNumber(decimal, "#,###.##");
    }
    return "";
  }

  public String bdSelect(Object value, String positive, String negative) {
    BigDecimal decimal = f.toBigDecimalSafe(value);
    if (decimal != null) {
      // Null, unconvertible or zero input falls through to positive: -0.5 gives negative, 0 gives
      // positive.
      if (BigDecimal.ZERO.compareTo(decimal) > 0) {
        return negative;
      }
    }
    return positive;
  }


  public String signedPercent(Object value) {
    // No null check here: whatever toBigDecimalSafe returns, null included, goes straight to
    // ak.formatPercentString.
    return ak.formatPercentString(f.toBigDecimalSafe(value));
  }

  public String sign(Object value) {
    BigDecimal decimal = f.toBigDecimalSafe(value);
    // compareTo ignores scale, so 0.00 gives "" just as null does; 3 gives "+".
    int result = decimal == null ? 0 : decimal.compareTo(BigDecimal.ZERO);
    if (result == 0) return "";
    return result < 0 ? "-" : "+";
  }

  public String formatCode(Object value) {
    if (value == null) return "";
    if (value instanceof DataCardBase) {
      return ((DataCardBase) value).getCode();
    }
    return ak.formatDefault(value);
  }

  /**
   * Lists render as comma-joined literals with no spaces, so [1, "a'b", null, 2.50] becomes
   * 1,'a\'b',null,2.5; other non-null values use toString.
   */
  public String formatList(Object value) {
    if (value == null) return "";
    if (value instanceof List<?>) {
      List<?> list = (List<?>) value;
      StringBuilder sb = new StringBuilder(128);
      for (int i = 0; i < list.size(); ++i) {
        if (i > 0)
          sb.append(',');
        Object item = list.get(i);
        if (item == null) {
          sb.append("null");
          continue;
        }

        if ((item instanceof BigDecimal)) {
          // stripTrailingZeros plus toPlainString avoids exponent notation: 2.500 becomes 2.5 and
          // 1E+3 becomes 1000.
          sb.append(((BigDecimal) item).stripTrailingZeros().toPlainString());

        } else if ((item instanceof String)) {
          sb.append("'").append(StringEscapeUtils.escapeEcmaScript((String) item)).append("'");
        } else if ((item instanceof Integer)) {
          sb.append(Integer.toString((int) item));
        } else if ((item instanceof Long)) {
          sb.append(Long.toString((long) item));
        } else {
          // Unmatched types such as Double or Date become an empty quoted string.
          sb.append("''");
        }
      }
      return sb.toString();
    } else {
      return value.toString();
    }
  }

  public String monthName(Date date) {
    if (date != null) {
      // Each call builds its own SimpleDateFormat, so no formatter instance is shared between
      // threads.
      return new SimpleDateFormat("MMMM", m_Locale).format(date);
    }
    return "";
  }

  public String dayName(int day) {
    // Weekday indices follow Calendar constants, 1 for Sunday to 7 for Saturday.
    if (day < 0 || day > 7) return "";
    return new DateFormatSymbols(m_Locale).getWeekdays()[day];
  }

  public static String getTextColor(int index) {
    // Cycles through the six classes, so index 7 maps to 1, bg-focus; index must be non-negative,
    // since % keeps a negative sign.
    index = index % CSS_TEXT_COLOR_PALETTE.length;
    return CSS_TEXT_COLOR_PALETTE[index];
  }

  public static String wrapUrl(String text, String url) {
    // Text that ae.isEmpty reports empty, and the text "0", come back without a link.
    if (ae.isEmpty(text) || "0".equals(text)) {
      return text;
    }
    StringBuilder builder = new StringBuilder(text.length() + 64);
    // text and url are appended as given, with no escaping.
    builder.append("<a href=\"").append(url).append("\">").append(text);
    builder.append("</a>");
    return builder.toString();
  }
}
