package com.quaneria.relax.system.ext.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The model a schema script builds: the settings of each field of a custom record type.
 */
public class ExtSchemaModel implements Serializable {
   private static final long serialVersionUID = 1L;

   /** The fields, in the order the script defines them. */
   public List<Field> Fields = new ArrayList<>();

   public static class Field implements Serializable {
      private static final long serialVersionUID = 1L;

      public String Name;
      public String CaptionTr;
      public String CaptionEn;
      public boolean Required;
      public boolean Indexed;
      public boolean Upper;
      public boolean Footer;
      public int MaxLen;
      public Object DefaultValue;
      /** Server-computed formula. */
      public String Calc;
      /** The former name whose data the field keeps. */
      public String MigrateFrom;
      /** Reference fields: the screen type that picks and opens the target. */
      public String RefWp;
      /** Reference fields: report-formula condition on the target's fields. */
      public String RefCondition;
      /** Reference fields: code of a shared saved browser filter. */
      public String RefSavedFilter;
      /** Reference fields: restrict, cascade or clear. */
      public String OnDelete;
      public Number Min;
      public Number Max;
      /** Enumeration options; null until the first one. */
      public List<EnumItem> EnumItems;
   }

   public static class EnumItem implements Serializable {
      private static final long serialVersionUID = 1L;

      public int Value;
      public String CaptionTr;
      public String CaptionEn;
   }
}
