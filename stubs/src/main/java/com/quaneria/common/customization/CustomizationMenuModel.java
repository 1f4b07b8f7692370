/* Stand-in for the client's menu customisation model: the tree a menu-extension script builds. */
package com.quaneria.common.customization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomizationMenuModel implements Serializable {
   private static final long serialVersionUID = 1L;

   /** The module folders at the top of the menu. */
   public List<Node> Roots = new ArrayList<Node>();

   public static class Node implements Serializable {
      private static final long serialVersionUID = 1L;

      public String Id;
      public String Caption;
      /** 3 folder, 4 leaf. */
      public int Kind;
      /** Non-null on folders. */
      public List<Node> Children;
      public String Icon;
      public String SortKey;
      /** 0 none, 1 collection code, 2 bean class name, 3 web application code. */
      public int TargetKind;
      public String Target;
      public List<Filter> Filters;
      public Map<String, Serializable> InitialValues;
   }

   public static class Filter implements Serializable {
      private static final long serialVersionUID = 1L;

      public final String Property;
      public final int Operator;
      public final String OperatorText;
      /** A scalar, a list for in / not in, null for empty / not empty. */
      public final Serializable Value;

      public Filter(String property, int operator, String operatorText, Serializable value) {
         Property = property;
         Operator = operator;
         OperatorText = operatorText;
         Value = value;
      }
   }
}
