package com.quaneria.relax.system.ext.menu;

import com.quaneria.common.customization.CustomizationMenuModel;
import com.quaneria.common.customization.CustomizationMenuModel.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shared by every folder and node built from one root, since each child receives its parent's
 * context.
 */
public class ExtMenuContext implements IMenuContext {

   /**
    * Ids are plain names, optionally dotted or dashed, e.g. "fleet", "fleet.cars", "web-apps".
    */
   static final String ID_PATTERN = "[A-Za-z0-9_][A-Za-z0-9_.\\-]*";

   private final CustomizationMenuModel m_Model = new CustomizationMenuModel();
   private final List<String> m_Errors = new ArrayList<String>();
   private final Set<String> m_Ids = new HashSet<String>();

   /**
    * The menu tree built so far.
    */
   public CustomizationMenuModel getModel() {
      return m_Model;
   }

   /**
    * The script errors recorded so far, in order.
    */
   public List<String> getErrors() {
      return m_Errors;
   }

   @Override
   public ExtMenuFolder module(String id, String caption) {
      return module(id, caption, null);
   }

   @Override
   public ExtMenuFolder module(String id, String caption, String icon) {
      Node node = newNode(3, id, caption);
      node.Icon = icon;
      m_Model.Roots.add(node);
      return new ExtMenuFolder(this, node);
   }

   /**
    * The folder carries the existing id and no caption, so the client adds its children to the
    * folder it already has.
    */
   @Override
   public ExtMenuFolder in(String existingId) {
      if (existingId == null || !existingId.matches(ID_PATTERN))
         addError("in(" + quote(existingId) + "): invalid menu id");
      Node node = new Node();
      node.Kind = 3;
      node.Id = existingId;
      node.Children = new ArrayList<Node>();
      m_Model.Roots.add(node);
      return new ExtMenuFolder(this, node);
   }

   /**
    * Creates a folder (kind 3) or leaf (kind 4) node. A bad or repeated id is recorded as an error;
    * the node is still created so that the script goes on.
    */
   Node newNode(int kind, String id, String caption) {
      if (id == null || !id.matches(ID_PATTERN))
         addError(quote(id) + ": invalid menu id");
      else if (!m_Ids.add(id))
         addError("'" + id + "': menu id given twice");
      Node node = new Node();
      node.Kind = kind;
      node.Id = id;
      node.Caption = caption;
      if (kind == 3)
         node.Children = new ArrayList<Node>();
      return node;
   }

   /**
    * The node's id for error text, or its caption when it has no id.
    */
   String nameOf(Node node) {
      return node.Id != null ? node.Id : String.valueOf(node.Caption);
   }

   /**
    * Records a script error; the script goes on.
    */
   void addError(String error) {
      m_Errors.add(error);
   }

   private static String quote(String text) {
      return text == null ? "null" : "'" + text + "'";
   }
}
