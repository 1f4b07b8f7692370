/*
 * Serializable desktop background setting made of a type code that selects color, SVG or image, an
 * RRGGBB color, and image bytes. copy() and equals() both cover all three fields, and
 * isImageEmpty() reports whether any image bytes are present.
 */
package com.quaneria.relax.system.dt;

import org.apache.commons.lang3.builder.EqualsBuilder;

import java.io.Serializable;

import proguard.annotation.Keep;

/**
 * Masa ustu arka plan ayarları.
 *
 */
@Keep
public class WorkbenchDesktopBg implements Serializable
{
   private static final long serialVersionUID = 1L;

   public static final int TYPE_COLOR = 0;
   public static final int TYPE_SVG = 1;
   public static final int TYPE_IMAGE = 2;
   
   // 0 = color, 1 = svg, 2 = picture
   public int ImageType;
   // TYPE_COLOR ise arka plan rengi (RRGGBB)
   public int BgColor = 0xFEFEFE;
   // TYPE_IMAGE, TYPE_SVG ise resmin alındığı byte dizisi
   public byte[] ImageData;

   public WorkbenchDesktopBg copy()
   {
      WorkbenchDesktopBg r = new WorkbenchDesktopBg();
      r.ImageType = ImageType;
      r.BgColor = BgColor;
      // The byte array is shared rather than cloned, so changing its contents affects both
      // objects.
      r.ImageData = ImageData;
      return r;
   }
   
   @Override
   public boolean equals(Object obj)
   {
      if(obj == this)
         return true;
      if(obj instanceof WorkbenchDesktopBg)
      {
         WorkbenchDesktopBg o = (WorkbenchDesktopBg)obj;
         // EqualsBuilder compares byte arrays element by element, so two instances with equal but
         // separate data compare equal.
         return new EqualsBuilder()
            .append(ImageType, o.ImageType)
            .append(BgColor, o.BgColor)
            .append(ImageData, o.ImageData)
            .isEquals();
      }
      return false;
   }
   
   public boolean isImageEmpty()
   {
      return (ImageData == null) || (ImageData.length == 0);
   }
}
