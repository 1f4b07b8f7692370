package com.quaneria.relax.system.ext.menu;

/**
 * What a menu-extension script's onBuildMenu(ctx) gets: the places it adds its menu entries to.
 */
public interface IMenuContext {

   /**
    * A new top-level module folder.
    */
   ExtMenuFolder module(String id, String caption);

   ExtMenuFolder module(String id, String caption, String icon);

   /**
    * A folder that adds entries to an existing menu folder of the client, named by its id.
    */
   ExtMenuFolder in(String existingId);
}
