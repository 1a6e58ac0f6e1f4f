package com.telrarix.deliveryapp.ScannerActivity;

import static com.telrarix.deliveryapp.ScannerActivity.ScanHost.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 1: BarcodeScanner.scanDualCode opens the scan screen; waybills and packets are scanned. */
@RunWith(RobolectricTestRunner.class)
public class ScanDualCodeTest {

  static JavaOnlyMap waybill(String taskId, String waybillNo, String pktID) {
    JavaOnlyMap item = JavaOnlyMap.of("taskId", taskId, "trackingId", "T" + taskId, "waybillNo", waybillNo);
    if (pktID != null) {
      item.putString("pktID", pktID);
    }
    return item;
  }

  static JavaOnlyMap metaData(boolean syncAPICall) {
    return JavaOnlyMap.of("syncAPICall", syncAPICall, "authtoken", "rider-token", "omsBroker", "north",
        "appv", "5.1.0", "runsheetId", "777", "scannerTitle", "Scan the waybill label");
  }

  @Test
  public void scansWaybillsAndPacketByCamera() {
    ScanHost host = new ScanHost();
    ScanHost.grantCamera();
    ScanHost.Settled settled = new ScanHost.Settled();
    JavaOnlyMap data = JavaOnlyMap.of(
        "pendingListData", JavaOnlyArray.of(waybill("11", "WB1001", "PKT9001"), waybill("12", "WB1002", null)),
        "cancelledListData", JavaOnlyArray.of("WB1003"),
        "barcodeReader", true, "type", "DELIVERY");
    host.module.scanDualCode("Deliveries", "Route 7", "2", data, metaData(false), host.promise(settled));
    ScanActivity scan = host.openScanScreen();
    assertEquals("Route 7", String.valueOf(((androidx.appcompat.widget.Toolbar) scan.findViewById(com.telrarix.deliveryapp.R.id.toolbar)).getSubtitle()));

    assertEquals(1, ScanHost.cameraSees("WB1001"));
    advance(2000);
    assertEquals(1, ScanHost.cameraSees("PKT9001"));
    advance(2000);
    ScanHost.cameraSees("WB1002");
    advance(1000);

    List<JavaOnlyMap> events = host.scannedEvents();
    assertEquals(3, events.size());
    assertEquals("WB1001", events.get(0).getString("waybill"));
    assertTrue(events.get(0).getBoolean("pktRequired"));
    assertFalse(events.get(0).getBoolean("isPacketScan"));
    assertTrue(events.get(1).getBoolean("isPacketScan"));
    assertTrue(events.get(1).getBoolean("pktMatch"));
    assertEquals("PKT9001", events.get(1).getString("pktID"));
    assertEquals("WB1002", events.get(2).getString("waybill"));

    assertTrue(scan.isFinishing());
    JavaOnlyMap result = host.returnScanResult(scan, settled);
    assertEquals(-1, result.getInt("resultCode"));
    assertEquals(JavaOnlyArray.of("WB1001", "WB1002"), result.getArray("waybillList"));
    assertEquals(JavaOnlyArray.of("WB1001", "WB1002"), result.getArray("scannedWaybillList"));
    assertFalse(result.hasKey("error"));
  }
}
