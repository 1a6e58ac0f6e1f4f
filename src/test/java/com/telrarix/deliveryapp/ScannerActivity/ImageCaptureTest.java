package com.telrarix.deliveryapp.ScannerActivity;

import static com.telrarix.deliveryapp.ScannerActivity.ScanDualCodeTest.metaData;
import static com.telrarix.deliveryapp.ScannerActivity.ScanDualCodeTest.waybill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.telrarix.deliveryapp.R;

import imageserver.ImageFormServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import scanner.ImagePickerView;

/** Job 4: a waybill that needs photos opens ImageCaptureActivity; photos are uploaded, then submitted. */
@RunWith(RobolectricTestRunner.class)
public class ImageCaptureTest {

  private static ScanActivity scanWaybillNeedingPhotos(ScanHost host, ScanHost.Settled settled, ImageFormServer server) {
    ScanHost.grantCamera();
    JavaOnlyMap item = waybill("41", "WB4001", null);
    item.putBoolean("imgReqd", true);
    JavaOnlyMap data = JavaOnlyMap.of("pendingListData", JavaOnlyArray.of(item),
        "imageCaptureCount", 2, "imageCaptureScreenText", JavaOnlyArray.of("Front", ""));
    JavaOnlyMap meta = metaData(false);
    meta.putString("imageUploadApiUrl", server.url("/upload"));
    meta.putString("submitImagesApiUrl", server.url("/submit"));
    host.module.scanDualCode("Deliveries", "Route 4", "1", data, meta, host.promise(settled));
    ScanActivity scan = host.openScanScreen();
    ScanHost.cameraSees("WB4001");
    return scan;
  }

  /** The rider taps a slot and picks a photo in the gallery app; the picker hands back its copy. */
  private static void pickPhoto(ImageCaptureActivity capture, int slot) throws Exception {
    ((ImagePickerView) capture.findViewById(slot)).image.performClick();
    ImagePickerActivity picker = ScanHost.openStarted(capture, ImagePickerActivity.class, ImagePicker.REQUEST_CODE);
    Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
    Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.rgb(40 * slot % 255, 120, 200));
    File photo = File.createTempFile("gallery", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
    try (FileOutputStream out = new FileOutputStream(photo)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    ScanHost.returnResult(capture, picker);
  }

  private static List<String> strings(org.json.JSONArray array) throws Exception {
    List<String> list = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      list.add(array.get(i).toString());
    }
    return list;
  }

  @Test
  public void photosAreUploadedAndSubmittedBeforeTheWaybillCounts() throws Exception {
    try (ImageFormServer server = new ImageFormServer()) {
      ScanHost host = new ScanHost();
      ScanHost.Settled settled = new ScanHost.Settled();
      ScanActivity scan = scanWaybillNeedingPhotos(host, settled, server);
      ImageCaptureActivity capture = ScanHost.openStarted(scan, ImageCaptureActivity.class, 101);
      assertEquals("Upload photos - WB4001", ((Toolbar) capture.findViewById(R.id.image_capture_toolbar)).getTitle().toString());
      assertEquals("Front", ((ImagePickerView) capture.findViewById(1001)).label.getText().toString());
      assertEquals("Select Image 2 :", ((ImagePickerView) capture.findViewById(1002)).label.getText().toString());

      pickPhoto(capture, 1001);
      ScanHost.awaitServer(() -> !capture.images.get(0).isEmpty());
      assertFalse(capture.proceedButton.isEnabled());
      pickPhoto(capture, 1002);
      ScanHost.awaitServer(() -> !capture.images.get(1).isEmpty());
      assertTrue(capture.proceedButton.isEnabled());
      capture.proceedButton.performClick();
      ScanHost.awaitServer(capture::isFinishing);

      List<ImageFormServer.Received> received = server.received();
      assertEquals(3, received.size());
      ImageFormServer.Received upload = received.get(0);
      assertEquals("/upload", upload.path);
      assertEquals("rider-token", upload.authtoken);
      assertEquals("north", upload.omsBroker);
      byte[] stored = server.image(capture.images.get(0));
      assertEquals((byte) 0xFF, stored[0]);
      assertEquals((byte) 0xD8, stored[1]);
      JSONObject form = received.get(2).body;
      assertEquals("/submit", received.get(2).path);
      assertEquals(777, form.getInt("runsheetId"));
      assertEquals(List.of("41"), strings(form.getJSONArray("taskId")));
      assertEquals(List.of("T41"), strings(form.getJSONArray("trackingId")));
      assertEquals("IMAGE_UPLOAD", form.getString("formType"));
      assertEquals(capture.images, strings(form.getJSONArray("images")));
      assertEquals("5.1.0", form.getString("appv"));
      assertEquals("ONLINE", form.getString("eventMode"));
      assertTrue(form.has("eventTime"));

      ScanHost.returnResult(scan, capture);
      ScanHost.advance(1000);
      List<JavaOnlyMap> events = host.scannedEvents();
      assertTrue(events.get(0).getBoolean("imageRequired"));
      assertFalse(events.get(0).getBoolean("imageCaptured"));
      assertTrue(events.get(events.size() - 1).getBoolean("imageCaptured"));
      JavaOnlyMap result = host.returnScanResult(scan, settled);
      assertEquals(JavaOnlyArray.of("WB4001"), result.getArray("scannedWaybillList"));
    }
  }

  @Test
  public void offlinePhotosAndFormAreHandedToJs() throws Exception {
    try (ImageFormServer server = new ImageFormServer()) {
      ScanHost host = new ScanHost();
      ScanHost.Settled settled = new ScanHost.Settled();
      ScanActivity scan = scanWaybillNeedingPhotos(host, settled, server);
      ImageCaptureActivity capture = ScanHost.openStarted(scan, ImageCaptureActivity.class, 101);
      ConnectivityManager connectivity =
          (ConnectivityManager) capture.getSystemService(Context.CONNECTIVITY_SERVICE);
      shadowOf(connectivity).setActiveNetworkInfo(null);

      pickPhoto(capture, 1001);
      pickPhoto(capture, 1002);
      capture.proceedButton.performClick();
      assertTrue(capture.isFinishing());
      assertTrue(server.received().isEmpty());

      List<JavaOnlyMap> offline = new ArrayList<>();
      for (ScanHost.JsEvent event : host.events) {
        if (event.name.equals("onOfflineApiCall")) {
          offline.add(event.data);
        }
      }
      assertEquals(3, offline.size());
      assertEquals("S3_UPLOAD", offline.get(0).getString("type"));
      assertEquals("41", offline.get(0).getString("taskId"));
      assertEquals(capture.images.get(0), offline.get(0).getString("uri"));
      assertTrue(capture.images.get(0).startsWith("file:"));
      assertEquals("FORM_SUBMIT", offline.get(2).getString("type"));
      assertEquals(JavaOnlyArray.from(capture.images), offline.get(2).getArray("images"));

      ScanHost.returnResult(scan, capture);
      ScanHost.advance(1000);
      assertEquals(JavaOnlyArray.of("WB4001"), host.returnScanResult(scan, settled).getArray("scannedWaybillList"));
    }
  }

  @Test
  public void leavingOrFailedSubmitKeepsWaybillPending() throws Exception {
    try (ImageFormServer server = new ImageFormServer()) {
      ScanHost host = new ScanHost();
      ScanActivity scan = scanWaybillNeedingPhotos(host, new ScanHost.Settled(), server);

      // Back asks first; "Go Back" leaves without photos.
      ImageCaptureActivity capture = ScanHost.openStarted(scan, ImageCaptureActivity.class, 101);
      capture.onBackPressed();
      assertTrue(capture.exitPopup.isShowing());
      assertFalse(capture.isFinishing());
      capture.exitModalView.findViewById(R.id.go_back_button).performClick();
      assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
      ScanHost.returnResult(scan, capture);
      ScanHost.advance(2000);
      assertEquals(List.of("WB4001"), scan.pendingWaybills);

      // Scanned again: photos uploaded, but the submit server cannot be reached.
      ScanHost.cameraSees("WB4001");
      ImageCaptureActivity retry = ScanHost.openStarted(scan, ImageCaptureActivity.class, 101);
      pickPhoto(retry, 1001);
      ScanHost.awaitServer(() -> !retry.images.get(0).isEmpty());
      pickPhoto(retry, 1002);
      ScanHost.awaitServer(() -> !retry.images.get(1).isEmpty());
      server.close();
      retry.proceedButton.performClick();
      ScanHost.awaitServer(retry::isFinishing);
      assertEquals("FAILED", shadowOf(retry).getResultIntent().getStringExtra("status"));
      ScanHost.returnResult(scan, retry);
      ScanHost.advance(1000);
      assertEquals(List.of("WB4001"), scan.pendingWaybills);
      assertTrue(scan.scannedWaybills.isEmpty());
    }
  }
}
