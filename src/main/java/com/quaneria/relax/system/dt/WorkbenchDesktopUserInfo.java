/*
 * Serializable per-user desktop settings: view bytes, a background, refresh type and period, user
 * objects, and transient extra items. createDefault builds an instance whose background is an
 * SVG-typed WorkbenchDesktopBg with no image data. createBackground(true) instead reads the bg.svg
 * resource that sits beside this class, through loadStdSvg. copy() makes a partly deep copy, and
 * refreshMinutes turns the period in seconds into whole minutes.
 */
package com.quaneria.relax.system.dt;

import com.quaneria.base.util.r;
import com.quaneria.relax.system.objects.UserObjectDef;

import java.io.Closeable;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import proguard.annotation.Keep;

/**
 * Masa ustu ayarlari.
 * 
 */
@Keep
public class WorkbenchDesktopUserInfo implements Serializable
{
   private static final long serialVersionUID = 1L;

   public byte[] Views;

   public WorkbenchDesktopBg StdBg;
   
   /**
    * Arka planin yenileme davranisi
    */
   public int RefreshType;
   
   /**
    * Yenileme periyodu (saniye)
    */
   public int RefreshPeriod = 300;

   public ArrayList<UserObjectDef> UserObjects;
   
   /**
    * Being transient, this field is skipped by Java serialization and is null after
    * deserialization.
    */
   public transient List<? extends Serializable> extraItems;
   
   /**
    * StdBg is copied. UserObjects and extraItems go into new lists whose elements are shared. The
    * Views array is shared as is.
    */
   public WorkbenchDesktopUserInfo copy()
   {
      WorkbenchDesktopUserInfo r = new WorkbenchDesktopUserInfo();
      r.Views = Views;
      r.StdBg = StdBg != null ? StdBg.copy() : null;
      r.RefreshType = RefreshType;
      r.RefreshPeriod = RefreshPeriod;
      r.UserObjects = UserObjects != null ? new ArrayList<UserObjectDef>(UserObjects) : null;
      r.extraItems = extraItems != null ? new ArrayList<Serializable>(extraItems) : null;
      return r;
   }
   
   public static WorkbenchDesktopUserInfo createDefault()
   {
      WorkbenchDesktopUserInfo defInfo = new WorkbenchDesktopUserInfo();
      defInfo.StdBg = createBackground(false);
      return defInfo;
   }
   
   public static WorkbenchDesktopBg createBackground(boolean loadStd)
   {
      WorkbenchDesktopBg bg = new WorkbenchDesktopBg();
      bg.ImageType = WorkbenchDesktopBg.TYPE_SVG;
      byte[] svg = loadStd ? loadStdSvg() : null;
      // A missing or empty resource leaves ImageData null, so isImageEmpty() on the result stays
      // true.
      if((svg != null) && (svg.length > 0))
         bg.ImageData = svg;
      return bg;
   }

   private static byte[] loadStdSvg()
   {
      InputStream in = null;
      try
      {
         in = WorkbenchDesktopUserInfo.class.getResourceAsStream("bg.svg");
         if (in == null)
            return null;
         return r.a(in);
      }
      catch (Exception e)
      {
         LoggerFactory.getLogger(WorkbenchDesktopUserInfo.class).error("loadStdSvg:", e);
         return null;
      }
      finally
      {
         // This runs on every path, including the early return and the exception, so in may be
         // null here.
         r.a((Closeable) in);
      }
   }

   /**
    * Yenileme periyodunu dakikaya cevirir (1-60); periyot 0 ise 5 doner.
    */
   public int refreshMinutes()
   {
      // Examples: 300 s gives 5; 90 s is 1.5 and rounds to 2; 29 s rounds to 0 and is raised to 1;
      // 5000 s gives 83 and is capped at 60; a negative period also ends at 1.
      if (RefreshPeriod == 0)
         return 5;
      else 
         return Math.max(1, Math.min(60, (int) Math.round(RefreshPeriod / 60d)));
   }

}
