/*
 * Checks the workbench desktop settings: default and standard backgrounds, background equality by
 * image bytes, deep copying and serialization of the user info, and the clamping of the refresh
 * period into minutes.
 */
package com.quaneria.relax.system.dt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneria.relax.system.objects.UserObjectDef;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.lang3.SerializationUtils;
import org.junit.jupiter.api.Test;

class WorkbenchDesktopTest {

   @Test
   void defaultAndStandardBackgrounds() {
      WorkbenchDesktopUserInfo info = WorkbenchDesktopUserInfo.createDefault();
      assertEquals(WorkbenchDesktopBg.TYPE_SVG, info.StdBg.ImageType);
      assertTrue(info.StdBg.isImageEmpty());
      WorkbenchDesktopBg std = WorkbenchDesktopUserInfo.createBackground(true);
      assertTrue(new String(std.ImageData, StandardCharsets.UTF_8).contains("<svg"));
      WorkbenchDesktopBg other = std.copy();
      // The copy gets a separately cloned array, so the equality below holds on byte content, not
      // array identity; changing the bytes breaks it.
      other.ImageData = std.ImageData.clone();
      assertEquals(std, other);
      other.ImageData = new byte[] {1};
      assertNotEquals(std, other);
   }

   @Test
   void copyAndSerializationKeepEverySetting() {
      WorkbenchDesktopUserInfo info = WorkbenchDesktopUserInfo.createDefault();
      info.RefreshPeriod = 90;
      info.UserObjects = new ArrayList<UserObjectDef>();
      info.UserObjects.add(new UserObjectDef());
      WorkbenchDesktopUserInfo copy = info.copy();
      assertEquals(info.UserObjects, copy.UserObjects);
      assertNotSame(info.UserObjects, copy.UserObjects);
      assertNotSame(info.StdBg, copy.StdBg);
      // A RefreshPeriod of 90 gives 2 minutes: 1.5 rounds up.
      assertEquals(2, copy.refreshMinutes());
      assertEquals(1, SerializationUtils.roundtrip(info).UserObjects.size());
   }

   @Test
   void refreshMinutesIsClamped() {
      WorkbenchDesktopUserInfo info = new WorkbenchDesktopUserInfo();
      info.RefreshPeriod = 0;
      // Zero falls back to 5, 20 is raised to the lower bound of 1, and 7200 is capped at 60.
      assertEquals(5, info.refreshMinutes());
      info.RefreshPeriod = 20;
      assertEquals(1, info.refreshMinutes());
      info.RefreshPeriod = 7200;
      assertEquals(60, info.refreshMinutes());
   }
}
