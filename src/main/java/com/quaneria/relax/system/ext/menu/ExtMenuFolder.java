/*
 * Script-facing wrapper around a folder Node in the menu tree that an ExtMenuContext is building.
 * folder and node create the child through the context's newNode, which records id errors. They
 * then append the child to this node's Children and wrap it. icon and sortKey change only this
 * node.
 */
package com.quaneria.relax.system.ext.menu;

import com.quaneria.common.customization.CustomizationMenuModel.Node;
import com.quaneria.orlang.common.GtScriptHeader;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

/**
 * Uzerine alt ogeler eklenen menu grubu; {@link #folder} ya da {@link #node} cagrisi yenisini dondurur,
 * zincirleme {@link #icon}, {@link #sortKey}.
 */
@Keep
@KeepClassMembers
@KeepClassMemberNames
public class ExtMenuFolder
{
   private final ExtMenuContext m_Context;
   private final Node m_Node;

   ExtMenuFolder(ExtMenuContext context, Node node)
   {
      m_Context = context;
      m_Node = node;
   }

   Node getNode()
   {
      return m_Node;
   }

   /**
    * Kind 3 gives the child its own empty Children list, so it can take nested folders and nodes
    * in turn.
    */
   @GtScriptHeader(a = "id, caption", b = "Alt klasör ekler.")
   public ExtMenuFolder folder(String id, String caption)
   {
      Node child = m_Context.newNode(3, id, caption);
      // Folders in the shown code come from newNode with kind 3 or from ExtMenuContext.in, and
      // both create Children, so this add has a list to go to.
      m_Node.Children.add(child);
      return new ExtMenuFolder(m_Context, child);
   }

   @GtScriptHeader(a = "id, caption", b = "Bir şey açan menü düğümü ekler; hedefi opensCollection / opensWp / opensWebApp ile verin.")
   public ExtMenuNode node(String id, String caption)
   {
      // Kind 4 nodes get no Children list from newNode, so a leaf can't hold children.
      Node child = m_Context.newNode(4, id, caption);
      m_Node.Children.add(child);
      return new ExtMenuNode(m_Context, child);
   }

   @GtScriptHeader(a = "icon", b = "Simge: eklenti içi yol, örn. \"/icons/webcust16.png\".")
   public ExtMenuFolder icon(String icon)
   {
      // This sets the folder itself, not a child; it can be called before or after children are
      // added.
      m_Node.Icon = icon;
      return this;
   }

   @GtScriptHeader(a = "sortKey", b = "Sıralama anahtarı (kardeşler arasında metin sırası), örn. \"0410\".")
   public ExtMenuFolder sortKey(String key)
   {
      m_Node.SortKey = key;
      return this;
   }
}
