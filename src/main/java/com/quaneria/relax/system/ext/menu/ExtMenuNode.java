/*
 * Script-facing builder for a leaf menu Node that sets the node's target kind and target, filters,
 * initial values, icon and sort key, with each call returning this for chaining. Errors go to the
 * shared ExtMenuContext.addError, so a script run collects every problem instead of stopping at
 * the first. Most rejected calls leave the node unchanged, while a repeated target or initial
 * property is reported but still overwrites. The two-argument filter picks "in" or "=" and
 * delegates to the three-argument one. That method checks the property against PROPERTY_PATTERN,
 * maps the operator text with operator, and converts the value through scalar or list.
 */
package com.quaneria.relax.system.ext.menu;

import com.quaneria.common.customization.CustomizationMenuModel.Filter;
import com.quaneria.common.customization.CustomizationMenuModel.Node;
import com.quaneria.orlang.common.GtScriptHeader;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

/**
 * Menuden acilan bir seyi tarifler. Hedefi {@link #opensCollection}, {@link #opensWp} ya da
 * {@link #opensWebApp} ile verin; {@link #filter} ile liste daraltin, {@link #initial} ile yeni
 * kayitlarin baslangic degeri. Zincirlenebilir.
 * <p>
 * Tek kosullu kisayol: {@code opensWp(FinParty.class, "roleType", roles)} —
 * {@code opensWp(typeof(FinParty)).filter("roleType", roles)} ile ayni.
 */
@Keep
@KeepClassMembers
@KeepClassMemberNames
public class ExtMenuNode
{
   /**
    * Tek parca ya da noktali alan yolu; {@code ${...}} reddedilir.
    */
   public static final String PROPERTY_PATTERN = "[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*";
   /**
    * This text appears only in the unknown-operator error; operator() also accepts aliases such as
    * ==, eq, <>, ne, gt and "not in" that this list leaves out.
    */
   public static final String OPERATORS = "= != > >= < <= contains starts in notIn empty notEmpty";

   /**
    * Bir dugumdeki en fazla filter sayisi.
    */
   private static final int MAX_FILTERS = 20;
   /** Bir in / notIn listesindeki en fazla eleman. */
   private static final int MAX_LIST = 1000;

   /**
    * Shared with the folder and the other nodes of the same build, so errors from every node land
    * in one list.
    */
   private final ExtMenuContext m_Context;
   /**
    * Edited in place: ExtMenuFolder.node adds it to the parent's Children before wrapping it, so
    * changes made here show in the tree.
    */
   private final Node m_Node;

   ExtMenuNode(ExtMenuContext context, Node node)
   {
      m_Context = context;
      m_Node = node;
   }

   @GtScriptHeader(a = "code", b = "Özel kayıt türünün tarayıcısını açar, örn. opensCollection(\"arac\"); ardından filter / initial zincirlenebilir.")
   public ExtMenuNode opensCollection(String code)
   {
      // Target kind 1; the code is stored as given, with no format check.
      return target(1, code);
   }

   @GtScriptHeader(a = "beanType", b = "Kodlu bir kayıt türünün tarayıcısını açar, örn. opensWp(typeof(FinParty)); ardından filter / initial zincirlenebilir.")
   public ExtMenuNode opensWp(Class<?> beanType)
   {
      // Kind 2 stores the fully qualified name from getName(); a null class stores a null target
      // without any error.
      return target(2, beanType != null ? beanType.getName() : null);
   }

   @GtScriptHeader(a = "beanType, property, value", b = "Tarayıcıyı tek bir koşulla açar (değer eşitlik, liste in), örn. opensWp(typeof(FinParty), \"roleType\", [1, 3]) = opensWp(typeof(FinParty)).filter(\"roleType\", [1, 3]).")
   public ExtMenuNode opensWp(Class<?> beanType, String property, Object value)
   {
      // Because opensWp returns this, the filter lands on the same node; with a null beanType,
      // TargetKind is still 2 and the filter is still tried.
      return opensWp(beanType).filter(property, value);
   }

   @GtScriptHeader(a = "code", b = "Yayınlanmış bir web uygulamasını açar (uygulamanın açılış biçimiyle), örn. opensWebApp(\"SERVIS\").")
   public ExtMenuNode opensWebApp(String code)
   {
      // Kind 3; as with opensCollection, the code is not checked here.
      return target(3, code);
   }

   @GtScriptHeader(a = "property, value", b = "Açılan listeyi sabit bir koşulla daraltır: tek değer eşitlik, liste \"in\", örn. .filter(\"roleType\", 1) ya da .filter(\"roleType\", [1, 3]). Kullanıcı kaldıramaz; birden çok filter VE ile birleşir.")
   public ExtMenuNode filter(String property, Object value)
   {
      // Example: an int[]{1, 3} or a List of 1 and 3 gets op "in"; a single 1 or a null gets "=",
      // and the three-argument filter then rejects the null.
      boolean isList = value instanceof Collection || (value != null && value.getClass().isArray());
      return filter(property, isList ? "in" : "=", value);
   }

   /**
    * Checks run in order: property name, operator, value, then filter count. Any rejection goes to
    * m_Context.addError, leaves the node unchanged and returns this, so the chain continues.
    */
   @GtScriptHeader(a = "property, op, value", b = "Açılan listeyi sabit bir koşulla daraltır; op: = != > >= < <= contains starts in notIn empty notEmpty. in/notIn için değer dizi ya da liste, empty/notEmpty için null. Örn. .filter(\"code\", \"starts\", \"120\").")
   public ExtMenuNode filter(String property, String op, Object value)
   {
      // Prefix for every error from this call, naming the node by its id or, when it has none, by
      // its caption.
      String where = "'" + m_Context.nameOf(m_Node) + "' filter";
      if (!checkProperty(property, where))
         return this;
      // Matching ignores case and surrounding spaces, so " EQ " maps to 0.
      Integer opCode = operator(op);
      if (opCode == null)
      {
         m_Context.addError(where + "(\"" + property + "\"): bilinmeyen işleç "
            + (op == null ? "null" : "'" + op + "'") + " (" + OPERATORS + ")");
         return this;
      }
      int operator = opCode;
      Serializable scalarValue = null;
      ArrayList<Serializable> list = null;
      // 101 (in) and 102 (notIn) need an array or Collection; 107 (empty) and 108 (notEmpty) skip
      // the value entirely, so any value given with them is ignored and the Filter stores null.
      if (operator == 101 || operator == 102)
         list = list(value, where + "(\"" + property + "\", \"" + op + "\")");
      else if (operator != 107 && operator != 108)
      {
         if (value == null)
         {
            m_Context.addError(where + "(\"" + property + "\"): değer null; boş kayıtlar için \"empty\" kullanın");
            return this;
         }
         // scalar records an error and returns null when the type is unsupported.
         scalarValue = scalar(value, where + "(\"" + property + "\")");
      }
      // Only empty and notEmpty may get here with both scalarValue and list null; for any other
      // operator, null means list or scalar has already recorded the error.
      if (scalarValue == null && list == null && operator != 107 && operator != 108)
         return this; // hata zaten kaydedildi
      if (m_Node.Filters == null)
         m_Node.Filters = new ArrayList<Filter>();
      // This is checked after value conversion, so a 21st filter with a bad value reports the
      // value error rather than the limit; the first 20 are accepted.
      if (m_Node.Filters.size() >= MAX_FILTERS)
      {
         m_Context.addError("'" + m_Context.nameOf(m_Node) + "': en çok " + MAX_FILTERS + " filter");
         return this;
      }
      // op.trim() keeps the script's spelling, such as "EQ", while operator holds the normalized
      // code; op is non-null here because operator(null) returns null. Example: filter("code",
      // "starts", "120") stores code 6 and the String "120".
      m_Node.Filters.add(new Filter(property, operator, op.trim(), list != null ? list : scalarValue));
      return this;
   }

   @GtScriptHeader(a = "property, value", b = "Bu düğümden açılan listede yeni kayıtların başlangıç değeri, örn. .initial(\"roleType\", 1). Değer metin, sayı, mantıksal ya da tarih.")
   public ExtMenuNode initial(String property, Object value)
   {
      String where = "'" + m_Context.nameOf(m_Node) + "' initial";
      if (!checkProperty(property, where))
         return this;
      // Unlike filter, initial has no empty operator, so a null value is always an error.
      if (value == null)
      {
         m_Context.addError(where + "(\"" + property + "\"): değer null");
         return this;
      }
      // Doubles become BigDecimal and Dates are copied, so later changes to a Date the script
      // still holds don't reach the node.
      Serializable storedValue = scalar(value, where + "(\"" + property + "\")");
      if (storedValue == null)
         return this; // hata zaten kaydedildi
      if (m_Node.InitialValues == null)
         m_Node.InitialValues = new LinkedHashMap<String, Serializable>();
      // put stores the new value before the duplicate goes to m_Context.addError, so the last value wins.
      // The key keeps its first position in the LinkedHashMap.
      if (m_Node.InitialValues.put(property, storedValue) != null)
         m_Context.addError(where + "(\"" + property + "\"): iki kez verildi");
      return this;
   }

   @GtScriptHeader(a = "icon", b = "Simge: eklenti içi yol, örn. \"/icons/webcust16.png\".")
   public ExtMenuNode icon(String icon)
   {
      m_Node.Icon = icon;
      return this;
   }

   @GtScriptHeader(a = "sortKey", b = "Sıralama anahtarı (kardeşler arasında metin sırası).")
   public ExtMenuNode sortKey(String key)
   {
      // Any string is stored, null included, and it replaces an earlier key.
      m_Node.SortKey = key;
      return this;
   }

   // -----------------------------------------------------------------------
   // Internals
   // -----------------------------------------------------------------------

   private ExtMenuNode target(int kind, String target)
   {
      // TargetKind 0 means no target yet. A second call goes to m_Context.addError but still overwrites,
      // so the last target wins.
      if (m_Node.TargetKind != 0)
         m_Context.addError("'" + m_Context.nameOf(m_Node) + "' düğümünün hedefi iki kez verildi");
      m_Node.TargetKind = kind;
      m_Node.Target = target;
      return this;
   }

   private boolean checkProperty(String property, String where)
   {
      // Example: "roleType" and "party.code" pass, while "${x}", "a..b" and "1abc" fail.
      if (property == null || !property.matches(PROPERTY_PATTERN))
      {
         m_Context.addError(where + ": geçersiz alan adı "
            + (property == null ? "null" : "'" + property + "'"));
         return false;
      }
      return true;
   }

   /**
    * Returns null for null or unrecognized text. Codes: 0 =, 1 !=, 2 >, 3 >=, 4 <, 5 <=, 6 starts,
    * 8 contains, 101 in, 102 notIn, 107 empty, 108 notEmpty.
    */
   public static Integer operator(String op)
   {
      if (op == null)
         return null;
      // Locale.ROOT keeps lowercasing independent of the default locale; under a Turkish locale
      // "IN" would lowercase with a dotless i and miss "in". Here "notIn" becomes "notin" and
      // matches.
      switch (op.trim().toLowerCase(Locale.ROOT))
      {
         case "=":
         case "==":
         case "eq":
            return 0;
         case "!=":
         case "<>":
         case "ne":
            return 1;
         case ">":
         case "gt":
            return 2;
         case ">=":
         case "ge":
            return 3;
         case "<":
         case "lt":
            return 4;
         case "<=":
         case "le":
            return 5;
         case "starts":
            return 6;
         case "contains":
            return 8;
         case "in":
            return 101;
         // "not in" matches only with a single inner space, because trim removes spaces at the
         // ends alone.
         case "notin":
         case "not in":
            return 102;
         case "empty":
            return 107;
         case "notempty":
         case "not empty":
            return 108;
         default:
            return null;
      }
   }

   /**
    * Serilestirilebilir tek bir degere getirir: Double ve Float BigDecimal'a, karakterler metne,
    * tarihler kopyaya; desteklenmeyen turlerde hata kaydedip null doner.
    */
   private Serializable scalar(Object value, String where)
   {
      // This goes through doubleValue and BigDecimal.valueOf, so a Float 0.1f becomes
      // 0.10000000149011612, while a Double 0.1 stays 0.1.
      if (value instanceof Double || value instanceof Float)
         return BigDecimal.valueOf(((Number) value).doubleValue());
      // A Character becomes a one-character String.
      if (value instanceof Character)
         return value.toString();
      // These types come back as the same object, since each is already Serializable.
      if (value instanceof String || value instanceof Integer || value instanceof Long
         || value instanceof Short || value instanceof Byte || value instanceof BigDecimal
         || value instanceof BigInteger || value instanceof Boolean)
         return (Serializable) value;
      // Subclasses such as java.sql.Timestamp become a plain java.util.Date holding only the
      // millisecond time.
      if (value instanceof Date)
         return new Date(((Date) value).getTime());
      m_Context.addError(where + ": desteklenmeyen değer türü "
         + (value != null ? value.getClass().getSimpleName() : "null")
         + " (metin, sayı, mantıksal, tarih)");
      return null;
   }

   private ArrayList<Serializable> list(Object value, String where)
   {
      // Gathers the items into a raw list first, so arrays, including primitive arrays that
      // Array.get boxes, and Collections go through the same checks.
      ArrayList<Object> raw = new ArrayList<Object>();
      if (value != null && value.getClass().isArray())
         for (int i = 0, n = Array.getLength(value); i < n; i++)
            raw.add(Array.get(value, i));
      else if (value instanceof Collection)
         raw.addAll((Collection<?>) value);
      else
      {
         m_Context.addError(where + ": değer dizi ya da liste olmalı");
         return null;
      }
      // Size is checked before any item is converted: an empty list or one with more than 1000
      // items is rejected, e.g. a 1001-element array fails without converting anything.
      if (raw.isEmpty() || raw.size() > MAX_LIST)
      {
         m_Context.addError(where + ": liste 1-" + MAX_LIST + " öğe olmalı");
         return null;
      }
      ArrayList<Serializable> values = new ArrayList<Serializable>(raw.size());
      for (Object item : raw)
      {
         Serializable entry = null;
         if (item != null)
            entry = scalar(item, where);
         if (entry == null)
         {
            // Nulls are handled here because scalar is never called for them; unsupported items
            // already went to m_Context.addError inside scalar.
            if (item == null)
               m_Context.addError(where + ": listede null");
            // One bad item rejects the whole list, and the loop stops there, so any later bad
            // items are not reported.
            return null; // hata zaten kaydedildi
         }
         values.add(entry);
      }
      return values;
   }
}
