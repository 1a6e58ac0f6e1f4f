package com.telrarix.deliveryapp.ScannerActivity;

import static com.telrarix.deliveryapp.ScannerActivity.ScanDualCodeTest.metaData;
import static com.telrarix.deliveryapp.ScannerActivity.ScanDualCodeTest.waybill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 3: JS's verdict on a synced scan reaches the open scan screen through BarcodeScanner.updateWayBillStatus. */
@RunWith(RobolectricTestRunner.class)
public class WayBillStatusTest {

  private static ScanActivity openSyncedScan(ScanHost host, ScanHost.Settled settled) {
    ScanHost.grantCamera();
    JavaOnlyMap data = JavaOnlyMap.of("pendingListData",
        JavaOnlyArray.of(waybill("31", "WB3001", null), waybill("32", "WB3002", "PKT3002")));
    host.module.scanDualCode("Deliveries", "Route 3", "2", data, metaData(true), host.promise(settled));
    return host.openScanScreen();
  }

  @Test
  public void successVerdictsMoveWaybillAndPacketToScanned() {
    ScanHost host = new ScanHost();
    ScanHost.Settled settled = new ScanHost.Settled();
    ScanActivity scan = openSyncedScan(host, settled);

    ScanHost.cameraSees("WB3001");
    ScanHost.advance(2000);
    ScanHost.cameraSees("WB3002"); // dropped: the verdict on WB3001 is awaited
    List<JavaOnlyMap> events = host.scannedEvents();
    assertEquals(1, events.size());
    assertTrue(events.get(0).getBoolean("syncUpdateEnabledFromEmitter"));
    host.module.updateWayBillStatus("WB3001", JavaOnlyMap.of("status", "SUCCESS"));
    assertEquals(List.of("WB3001"), scan.scannedWaybills);

    ScanHost.advance(2000);
    ScanHost.cameraSees("WB3002");
    ScanHost.advance(2000);
    ScanHost.cameraSees("PKT3002");
    events = host.scannedEvents();
    assertEquals(3, events.size());
    assertEquals("PKT3002", events.get(2).getString("pktID"));
    assertTrue(events.get(2).getBoolean("syncUpdateEnabledFromEmitter"));
    host.module.updateWayBillStatus("WB3002", JavaOnlyMap.of("status", "SUCCESS", "isPacketScan", true));
    ScanHost.advance(1000);

    JavaOnlyMap result = host.returnScanResult(scan, settled);
    assertEquals(JavaOnlyArray.of("WB3001", "WB3002"), result.getArray("scannedWaybillList"));
  }

  @Test
  public void failedVerdictShowsMessageAndKeepsWaybillPending() {
    ScanHost host = new ScanHost();
    ScanHost.Settled settled = new ScanHost.Settled();
    ScanActivity scan = openSyncedScan(host, settled);

    ScanHost.cameraSees("WB3001");
    host.module.updateWayBillStatus("WB3001", JavaOnlyMap.of("status", "FAILED", "message", "Not eligible today"));
    assertEquals("Not eligible today", ShadowToast.getTextOfLatestToast());
    assertFalse(scan.awaitingUpdate);
    assertEquals(List.of("WB3001", "WB3002"), scan.pendingWaybills);
    assertTrue(scan.scannedWaybills.isEmpty());
    assertEquals(0, settled.times);

    // The screen goes on with the next waybill.
    ScanHost.advance(2000);
    ScanHost.cameraSees("WB3002");
    List<JavaOnlyMap> events = host.scannedEvents();
    assertEquals("WB3002", events.get(events.size() - 1).getString("waybill"));
  }
}
