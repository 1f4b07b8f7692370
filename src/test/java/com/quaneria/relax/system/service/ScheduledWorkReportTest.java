/*
 * Tests ScheduledWorkReport, which keeps references to a report shortcut, an org unit and an
 * authorization code, along with optional task settings. The first test saves the three rows in
 * one transaction, so the report holds instances from an ended session. loadServerObjects, run in
 * a second session, must swap these for instances that session manages, and the report must still
 * round-trip through Java serialization. The second test checks which task settings make
 * checkHasTaskProperty true and how collectTaskTargets reads back serialized long arrays.
 */
package com.quaneria.relax.system.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneria.relax.client.ErpServer;
import com.quaneria.relax.system.objects.AuthorizationCode;
import com.quaneria.relax.system.objects.OrgUnitBase;
import com.quaneria.relax.system.objects.UserObjectDef;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.apache.commons.lang3.SerializationUtils;

import org.junit.jupiter.api.Test;

class ScheduledWorkReportTest {

   @Test
   void loadServerObjectsReplacesStaleReferencesAndTheReportSerializes() {
      // The saved objects are returned from the closure so the report can hold them after this
      // transaction ends.
      Object[] rows = ErpServer.inTransaction(session -> {
         UserObjectDef shortcut = new UserObjectDef();
         shortcut.setObjData(new byte[] {1, 2});
         OrgUnitBase unit = new OrgUnitBase();
         AuthorizationCode code = new AuthorizationCode();
         code.setCode("SCHED-1");
         session.save(shortcut);
         session.save(unit);
         session.save(code);
         return new Object[] {shortcut, unit, code};
      });
      ScheduledWorkReport report = new ScheduledWorkReport();
      report.setReportShortcut((UserObjectDef) rows[0]);
      report.setRepOrgUnit((OrgUnitBase) rows[1]);
      report.setRepAuthCode((AuthorizationCode) rows[2]);
      ErpServer.inTransaction(session -> {
         report.loadServerObjects(session, false);
         assertTrue(session.contains(report.getRepOrgUnit()));
         assertTrue(session.contains(report.getRepAuthCode()));
         assertEquals("SCHED-1", report.getRepAuthCode().getCode());
         UserObjectDef shortcut = report.getReportShortcut();
         // The shortcut is replaced by a copy the session does not manage. The copy has no objData
         // but keeps the same record reference, and the stored row still holds the bytes {1, 2}.
         assertFalse(session.contains(shortcut));
         assertNull(shortcut.getObjData());
         assertEquals(((UserObjectDef) rows[0]).getReference_2(), shortcut.getReference_2());
         assertArrayEquals(new byte[] {1, 2}, session.get(UserObjectDef.class, shortcut.getReference_2()).getObjData());
         return null;
      });
      // After loading, the report holds a different org unit instance from the one saved earlier.
      assertNotSame(rows[1], report.getRepOrgUnit());
      // The host sends the report serialized.
      assertEquals("SCHED-1", SerializationUtils.roundtrip(report).getRepAuthCode().getCode());
   }

   @Test
   void taskSettings() throws IOException {
      ScheduledWorkReport report = new ScheduledWorkReport();
      assertFalse(report.checkHasTaskProperty());
      // A task template of 0 does not count as a task property.
      report.setTaskTemplate(0L);
      assertFalse(report.checkHasTaskProperty());
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
         out.writeObject(new long[] {7L, 9L});
      }
      // Task targets are stored as a serialized long array, and once set they make the report
      // count as having a task property.
      report.setTaskTargets(bytes.toByteArray());
      assertArrayEquals(new long[] {7L, 9L}, report.collectTaskTargets());
      assertTrue(report.checkHasTaskProperty());
      report.setTaskTargets(new byte[] {1});
      // A single byte is not a valid serialized stream, so collectTaskTargets gives null rather
      // than throwing.
      assertNull(report.collectTaskTargets());
      report.setTaskName("mail");
      assertTrue(report.checkHasTaskProperty());
   }
}
