package com.telrarix.deliveryapp.ScannerActivity;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.Toolbar;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.telrarix.deliveryapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the older BarcodeScanner.scanBarcode, with plain lists, opens the same scan screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanBarcodeTest {

  @Test
  public void scansFromPlainListsAndReturnsResult() {
    ScanHost host = new ScanHost();
    ScanHost.grantCamera();
    ScanHost.Settled settled = new ScanHost.Settled();
    host.module.scanBarcode(null, "Route 9", "2", JavaOnlyArray.of("WB2001", "WB2002"),
        JavaOnlyArray.of("WB2000"), JavaOnlyArray.of("WB2009"), host.promise(settled));
    ScanActivity scan = host.openScanScreen();
    Toolbar toolbar = scan.findViewById(R.id.toolbar);
    assertEquals("Scan Your Shipments", toolbar.getTitle().toString());
    assertEquals("Route 9", toolbar.getSubtitle().toString());

    ScanHost.cameraSees("WB2009");
    assertEquals("B2009 is Cancelled", scan.scanSuccessText.getText().toString());
    ScanHost.advance(2000);
    ScanHost.cameraSees("WB2001");
    ScanHost.advance(2000);
    ScanHost.cameraSees("wb2002");
    ScanHost.advance(1000);

    JavaOnlyMap result = host.returnScanResult(scan, settled);
    assertEquals(-1, result.getInt("resultCode"));
    assertEquals(JavaOnlyArray.of("WB2000", "WB2001", "WB2002"), result.getArray("scannedWaybillList"));
  }
}
