package com.telrarix.deliveryapp.ScannerActivity;

import static com.telrarix.deliveryapp.ScannerActivity.ScanHost.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.telrarix.deliveryapp.R;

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
    assertEquals("Route 7", String.valueOf(((Toolbar) scan.findViewById(R.id.toolbar)).getSubtitle()));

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

  @Test
  public void keyboardDigitsAndHddScannerEnterWaybills() {
    ScanHost host = new ScanHost();
    ScanHost.grantCamera();
    ScanHost.Settled settled = new ScanHost.Settled();
    JavaOnlyMap data = JavaOnlyMap.of(
        "pendingListData", JavaOnlyArray.of(waybill("11", "WB1002", null), waybill("12", "XY1002", null),
            waybill("13", "WB5555", null)),
        "keyboardDigits", 4, "keyboardDigitsInput", true, "hddScanner", true);
    host.module.scanDualCode("Deliveries", "Route 7", "3", data, metaData(false), host.promise(settled));
    ScanActivity scan = host.openScanScreen();

    scan.findViewById(R.id.select_keyboard).performClick();
    assertEquals(View.VISIBLE, scan.findViewById(R.id.keyboard_text_input_container).getVisibility());
    int[] boxes = {R.id.key_input_one, R.id.key_input_two, R.id.key_input_three, R.id.key_input_four};
    String digits = "1002";
    for (int i = 0; i < boxes.length; i++) {
      ((EditText) scan.findViewById(boxes[i])).setText(digits.substring(i, i + 1));
    }
    // Two pending waybills end in 1002: the rider picks one from the list.
    RecyclerView list = scan.findViewById(R.id.matching_waybill_list);
    assertEquals(View.VISIBLE, list.getVisibility());
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 400);
    assertEquals("XY1002", ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());
    list.findViewHolderForAdapterPosition(1).itemView.performClick();
    assertEquals(View.GONE, list.getVisibility());

    // A hardware scanner types the whole code into the HDD field.
    scan.findViewById(R.id.select_hdd).performClick();
    ((EditText) scan.findViewById(R.id.hdd_text_input)).setText("wb5555");
    ScanHost.idle();

    List<JavaOnlyMap> events = host.scannedEvents();
    assertEquals(2, events.size());
    assertEquals("XY1002", events.get(0).getString("waybill"));
    assertEquals("KEYBOARD", events.get(0).getString("scanMode"));
    assertEquals("WB5555", events.get(1).getString("waybill"));
    assertEquals("HDD", events.get(1).getString("scanMode"));
    assertEquals(List.of("WB1002"), scan.pendingWaybills);
  }

  @Test
  public void wrongPacketsOpenMismatchModalToCancelOrDeliverAnyway() {
    ScanHost host = new ScanHost();
    ScanHost.grantCamera();
    ScanHost.Settled settled = new ScanHost.Settled();
    JavaOnlyMap data = JavaOnlyMap.of(
        "pendingListData", JavaOnlyArray.of(waybill("11", "WB1001", "PKT9001"), waybill("14", "WB1004", "PKT9004")),
        "packetScanRetryCount", 2, "type", "PICKUP");
    host.module.scanDualCode("Pickups", "Route 7", "2", data, metaData(false), host.promise(settled));
    ScanActivity scan = host.openScanScreen();

    ScanHost.cameraSees("WB1001");
    advance(2000);
    ScanHost.cameraSees("PKT0000");
    advance(2000);
    assertNull(scan.popupWindow);
    ScanHost.cameraSees("PKT0001");
    assertTrue(scan.popupWindow.isShowing());
    assertEquals("Wrong packet scanned 2 times",
        ((TextView) scan.packetMismatchModal.findViewById(R.id.packet_mismatch_subtext)).getText().toString());
    assertEquals(0, ScanHost.cameraSees("WB1004"));
    TextView cancel = scan.packetMismatchModal.findViewById(R.id.mismatch_mark_undel);
    assertEquals("Cancel Pickup", cancel.getText().toString());
    cancel.performClick();
    assertEquals("B1001 Pickup cancelled!", scan.scanSuccessText.getText().toString());

    advance(2000);
    ScanHost.cameraSees("WB1004");
    advance(2000);
    ScanHost.cameraSees("PKT0000");
    advance(2000);
    ScanHost.cameraSees("PKT0001");
    TextView anyway = scan.packetMismatchModal.findViewById(R.id.mismatch_deliver_anyway);
    assertEquals("Pickup Anyway", anyway.getText().toString());
    anyway.performClick();
    advance(1000);

    List<JavaOnlyMap> events = host.scannedEvents();
    assertEquals(6, events.size());
    assertFalse(events.get(1).getBoolean("pktMatch"));
    assertEquals(1, events.get(1).getInt("pktScanCount"));
    assertTrue(events.get(2).getBoolean("markedCancel"));
    assertEquals("WB1001", events.get(2).getString("waybill"));
    assertTrue(events.get(5).getBoolean("pktSkip"));
    assertEquals("WB1004", events.get(5).getString("waybill"));
    JavaOnlyMap result = host.returnScanResult(scan, settled);
    assertEquals(JavaOnlyArray.of("WB1004"), result.getArray("scannedWaybillList"));
  }

  @Test
  public void codesNotPendingAreReportedByKind() {
    ScanHost host = new ScanHost();
    ScanHost.grantCamera();
    JavaOnlyMap data = JavaOnlyMap.of(
        "pendingListData", JavaOnlyArray.of(waybill("11", "WB1001", null), waybill("12", "WB1002", null)),
        "cancelledListData", JavaOnlyArray.of("WB1003"), "markedCancelListData", JavaOnlyArray.of("WB1009"));
    host.module.scanDualCode(null, "Route 9", "2", data, metaData(false), host.promise(new ScanHost.Settled()));
    ScanActivity scan = host.openScanScreen();
    // With no title the subtitle given still shows.
    assertEquals("Route 9", String.valueOf(((Toolbar) scan.findViewById(R.id.toolbar)).getSubtitle()));
    // The same label held in front of the camera counts once per 1.5 s.
    String[][] seen = {{"WB1003", "B1003 is Cancelled"}, {"WB1009", "B1009 Pickup cancelled!"},
        {"WB1001", "xxB1001 Scanned"}, {"WB1001", "xxB1001 Scanned"}, {"WB1001", "B1001 is Already Scanned"},
        {"ZZ42", "ZZ42 Not found"}};
    long[] thenWait = {2000, 2000, 0, 2000, 2000, 0};
    for (int i = 0; i < seen.length; i++) {
      ScanHost.cameraSees(seen[i][0]);
      assertEquals(seen[i][1], scan.scanSuccessText.getText().toString());
      advance(thenWait[i]);
    }
  }

  @Test
  public void deniedCameraPermissionEndsTheScanWithoutLists() {
    ScanHost host = new ScanHost();
    ScanHost.Settled settled = new ScanHost.Settled();
    JavaOnlyMap data = JavaOnlyMap.of("pendingListData", JavaOnlyArray.of(waybill("11", "WB1001", null)));
    host.module.scanDualCode("Deliveries", "Route 7", "1", data, metaData(false), host.promise(settled));
    ScanActivity scan = host.openScanScreen();
    String[] asked = shadowOf(scan).getLastRequestedPermission().requestedPermissions;
    scan.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});

    JavaOnlyMap result = host.returnScanResult(scan, settled);
    assertEquals(-1, result.getInt("resultCode"));
    assertTrue(result.getBoolean("cameraPermissionNotGiven"));
    assertFalse(result.hasKey("waybillList"));
  }

  @Test
  public void imageCaptureWithoutUploadSettingsIsRejected() {
    ScanHost host = new ScanHost();
    ScanHost.Settled settled = new ScanHost.Settled();
    JavaOnlyMap data = JavaOnlyMap.of("pendingListData", JavaOnlyArray.of(waybill("11", "WB1001", null)),
        "imageCaptureCount", 2);
    host.module.scanDualCode("Deliveries", "Route 7", "1", data, metaData(false), host.promise(settled));
    assertEquals("MISSING_METADATA", settled.rejected);
    assertNull(shadowOf(host.mainActivity).getNextStartedActivityForResult());
  }
}
