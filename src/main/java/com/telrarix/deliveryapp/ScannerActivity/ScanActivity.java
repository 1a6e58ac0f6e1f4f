/*
 * Runs a scanning screen that checks waybill and packet codes against a preloaded pending list,
 * taking input from the CameraX barcode analyser, from split digit boxes typed on the keyboard, or
 * from a single free-text HDD field. Each accepted code goes to processScannedWaybill when no
 * waybill is current, or to processWaybillInput when one is; these update the shared
 * pendingWaybills and scannedWaybills lists and the per-waybill ScanState in packetDataMap, and
 * report each step to React Native JavaScript as an onWayBillScanned event. When metadata marks
 * the flow as synced, completion waits for updateWaybillStatus to report SUCCESS or FAILED;
 * otherwise the screen advances locally. currentWaybill holds the waybill awaiting its packet
 * scan, and the activity finishes with the scanned list once no packet states remain or the user
 * goes back.
 */
package com.telrarix.deliveryapp.ScannerActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.common.util.CollectionUtils;
import com.telrarix.deliveryapp.BarcodeScannerModule.BarcodeScannerModule;
import com.telrarix.deliveryapp.R;
import com.telrarix.deliveryapp.barcodescanner.BarcodeImageProcessor;
import com.telrarix.deliveryapp.barcodescanner.GraphicOverlay;

import barcode.BarcodeResult;
import common.ActivityHolder;
import common.KeyboardUtils;
import common.ScanFeedback;
import processing.ProcessorException;
import scanner.DeliveryRecord;
import scanner.InputSource;
import scanner.ScanItem;
import scanner.ScanResult;
import scanner.ScanSettings;
import scanner.ScanState;
import util.TextChecks;
import vision.BarcodeResultListener;
import vision.CameraViewModel;
import vision.FrameProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

@SuppressWarnings("deprecation")
public class ScanActivity
        extends AppCompatActivity
        implements BarcodeResultListener, AdapterView.OnItemClickListener {
    /**
     * Set to true whenever a new analysis use case is built, so the first frame after that tells
     * the overlay the image size; processCameraFrame clears it after that one frame.
     */
    private boolean analysisSizePending;
    /**
     * Back lens by default; processCameraFrame marks frames as mirrored only when this equals the
     * front lens.
     */
    private int cameraLensFacing = CameraSelector.LENS_FACING_BACK;
    public boolean cameraEnabled;
    @Nullable
    private ProcessCameraProvider cameraProvider;
    @Nullable
    private CameraSelector cameraSelector;
    @Nullable
    private ImageAnalysis imageAnalysisUseCase;
    @Nullable
    private FrameProcessor imageProcessor;
    private GraphicOverlay graphicOverlay;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * delayed UI reset posted here runs on the main thread.
     */
    Handler handler = new Handler();
    /**
     * Forgets the last accepted barcode so the same code can be read again; handleBarcodeResult
     * posts it 1500 ms after each result outside keyboard-only mode.
     */
    private Runnable clearLastScanTask =
            new Runnable() {
                @Override
                public void run() {
                    lastScanResult = null;
                }
            };
    private Preview previewUseCase;
    @Nullable
    private PreviewView previewView;
    /**
     * Active input source; it decides whether camera use cases are rebound after a modal or
     * resume, and it is stored on packet state as the input type.
     */
    public InputSource scanMode;
    /**
     * Last barcode passed on from onBarcodeDetected; a later detection with the same trimmed,
     * upper-cased value is dropped until clearLastScanTask resets this to null.
     */
    private BarcodeResult lastScanResult = null;
    public TextView useKeyboardText;
    public LinearLayout selectCameraView;
    public LinearLayout selectKeyboardView;
    public LinearLayout selectHddView;
    public TextView selectKeyboardText;
    public TextView selectHddText;
    public LinearLayout keyboardInputContainer;
    public LinearLayout hddInputContainer;
    public EditText keyInputOne;
    public EditText keyInputTwo;
    public EditText keyInputThree;
    public EditText keyInputFour;
    public EditText keyInputFive;
    public EditText keyInputSix;
    public EditText hddTextInput;
    public Button hddSubmitButton;
    public boolean autoFocus;
    /**
     * Number of digit boxes used for keyboard entry, capped at 6 by applyDataPreload; any value
     * other than 3 to 6 behaves as two boxes in isKeyboardInputFilled and buildKeyboardWaybill.
     */
    public int digitCount;
    public boolean keyboardEnabled;
    public boolean hddEnabled;
    public String waybillHint;
    ScanFeedback feedback;
    public TextView scanSuccessText;
    public ImageView scanSuccessIcon;
    public LinearLayout scanSuccessView;
    public FrameLayout scannerContainer;
    public LinearLayout scannedOrdersView;
    public LinearLayout scanTypeContainer;
    public ConstraintLayout cameraPreviewLayout;
    public LinearLayout scanWaybillView;
    public LinearLayout scanPacketView;
    public LinearLayout scanPacketSuccessView;
    public TextView scanPacketSuccessText;
    public LinearLayout scanPacketMismatchView;
    public View packetMismatchModal;
    public FrameLayout scanProgressView;
    public PopupWindow popupWindow;
    public View scanOverlayView;
    /**
     * Wrong-packet count at which handlePacketScan opens the mismatch modal instead of the short
     * banner; with 3, the third wrong scan opens the modal.
     */
    public int mismatchThreshold;
    public boolean flashEnabled;
    public boolean vibrate;
    public String orderType;
    private TextView scannedCountText;
    private TextView pendingText;
    private TextView pendingInventoryText;
    private TextView scanWaybillText;
    private View cameraGradientOverlay;
    public List<String> imageCaptureTexts;
    public Integer numberOfImages;
    private Vibrator vibrator;
    /**
     * In this mode one accepted code, from the camera or the HDD field, ends the screen through
     * onBackPressed.
     */
    public boolean keyboardOnlyMode = false; // keyboard-only (single scan) mode

    /**
     * Hints of waybills still to scan, filled by addPendingWaybill; when one leaves, the field is
     * replaced by a filtered copy rather than edited in place.
     */
    public List<String> pendingWaybills = new ArrayList<>();
    /**
     * Waybills completed in this session; applyDataPreload may replace it with an earlier list,
     * and finishWithResult returns copies of it.
     */
    public List<String> scannedWaybills = new ArrayList<>();
    /**
     * Waybills that processScannedWaybill rejects with the CANCELLED status.
     */
    public List<String> cancelledWaybills = new ArrayList<>();
    /**
     * Waybills rejected with MARKED_CANCEL; onPacketMarkedCancel adds the current waybill here.
     */
    public List<String> markedCancelWaybills = new ArrayList<>();
    /**
     * Waybill whose packet is still awaited; empty means the next code is read as a waybill, and
     * onPacketMarkedCancel leaves it null instead.
     */
    public String currentWaybill = "";
    /**
     * Run settings: getSynced selects the flow that waits for updateWaybillStatus, and getVerified
     * keeps the case of camera values.
     */
    public DeliveryRecord metadata;
    /**
     * Item data keyed by the item hint, which is also the waybill number used in every list.
     */
    public Map<String, ScanItem> waybillDataMap = new HashMap<>();
    /**
     * One ScanState per waybill that is still open; entries are removed when a waybill is scanned
     * or marked cancel, and an empty map makes markWaybillScanned finish the activity.
     */
    public Map<String, ScanState> packetDataMap = new HashMap<>();

    /**
     * Set when a sync emit reaches JavaScript; while it is true in the synced flow, camera
     * detections are ignored until updateWaybillStatus clears it.
     */
    public boolean awaitingUpdate = false;
    /**
     * Pending waybills that all end with the typed digits; the adapter reads this field directly,
     * and onItemClick picks from it by position.
     */
    public List<String> matchingWaybills = new ArrayList<>();
    /**
     * Waybill named in the last FAILED update; onBarcodeDetected ignores that value until another
     * failure replaces it.
     */
    public String lastFailedWaybill = "";

    /**
     * Fallback text for a FAILED toast with no message; showing the FAILED_FROM_API status
     * displays it once and then empties it.
     */
    public String notEligibleMessage = "Shipment is not eligible for pickup";

    /**
     * Called by each digit box watcher after every edit and acts only once all boxes for
     * digitCount are filled. With a current waybill the digits are a packet suffix: if the
     * expected packet code ends with them, the full code is submitted, otherwise the digits
     * themselves go through and count as a mismatch. Without one, pending waybills are matched by
     * suffix: for pending AB1234 and CD5234, typing 234 lists both, while typing 1234 selects
     * AB1234 directly.
     */
    private void processKeyboardEntry() {
        if (isKeyboardInputFilled()) {
            final String enteredWaybillText = buildKeyboardWaybill();
            // A current waybill with no packet detail makes the typed digits do nothing apart from
            // being cleared.
            if (!TextChecks.isEmpty(currentWaybill)) {
                ScanItem cwbItem = waybillDataMap.get(currentWaybill);
                if (cwbItem != null && !TextChecks.isEmpty(cwbItem.getDetail())) {
                    String packetCode = cwbItem.getDetail();
                    if (packetCode.endsWith(enteredWaybillText)) {
                        processWaybillInput(cwbItem.getDetail());
                    } else {
                        processWaybillInput(enteredWaybillText);
                    }
                }
            } else {
                // Keeps every pending waybill whose trimmed value ends with the typed text.
                List<String> filteredPendingList =
                        pendingWaybills
                                .stream()
                                .filter(cwb -> ScanActivity.waybillEndsWith(enteredWaybillText, cwb))
                                .collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(filteredPendingList)) {
                    if (filteredPendingList.size() > 1) {
                        // The adapter below and onItemClick both read the field, so it must hold
                        // this list before the view is shown.
                        matchingWaybills = filteredPendingList;
                        RecyclerView recv_view =
                                (RecyclerView) findViewById(R.id.matching_waybill_list);
                        TextView recv_header =
                                (TextView) findViewById(R.id.matching_waybill_list_header);
                        int vis_val = View.VISIBLE;
                        recv_header.setVisibility(vis_val);
                        recv_view.setVisibility(vis_val);

                        // Set the layout manager for the RecyclerView
                        Log.d("SCAN_ACTIVITY", "RecyclerView visible now: ");

                        // A new layout manager and adapter are set on every multi-match, so the
                        // list always shows the latest candidates.
                        recv_view.setLayoutManager(new LinearLayoutManager(this));
                        Log.d("SCAN_ACTIVITY", "RecyclerView setLayoutManager now: ");
                        // Set the adapter with the matching waybills and this activity as click listener
                        MatchingWaybillAdapter adapter =
                                new MatchingWaybillAdapter(matchingWaybills, this);
                        Log.d("SCAN_ACTIVITY", "MatchingWaybillDataAdapter adapter");

                        recv_view.setAdapter(adapter);

                    } else {
                        // A single match is handled as if that full waybill had been scanned.
                        processScannedWaybill(filteredPendingList.get(0));
                    }
                } else {
                    // No match shows NOT_FOUND with the typed digits as the label.
                    showScanStatus(ScanResult.NOT_FOUND, enteredWaybillText, false);
                }
            }
            // Blanking the boxes fires their watchers again, but empty boxes fail
            // isKeyboardInputFilled, so no second submission follows.
            clearKeyboardInputs();
        }
    }

    /**
     * Finishes with RESULT_OK in every case; a true flag marks refused camera permission and
     * leaves out the waybill lists. Shared state and the ActivityHolder entry are cleared so a
     * later screen starts empty.
     */
    private void finishWithResult(Boolean cameraPermissionNotGiven) {
        Intent result = new Intent();
        try {
            result.putExtra("cameraPermissionNotGiven", cameraPermissionNotGiven);

            if (!cameraPermissionNotGiven) {
                ArrayList<String> list = new ArrayList<>();
                list.addAll(scannedWaybills);
                // Both extras carry copies of scannedWaybills, so clearing the lists below does
                // not empty the returned data.
                result.putExtra("waybillList", new ArrayList<>(list));
                result.putExtra("scannedWaybillList", new ArrayList<>(scannedWaybills));
            }

            setResult(Activity.RESULT_OK, result);
            packetDataMap.clear();
            scannedWaybills.clear();
            pendingWaybills.clear();
            markedCancelWaybills.clear();
            lastScanResult = null;
            ActivityHolder.setActivity(null);
            finish();
        } catch (Exception e) {
            setResult(Activity.RESULT_OK, result);
            ActivityHolder.setActivity(null);
            finish();
        }
    }

    /**
     * True only when every required permission is granted; it is also true for an empty list.
     */
    private boolean hasCameraPermission() {
        for (String permission : getRequiredPermissions()) {
            if (!isPermissionGranted(this, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing until the camera provider arrives through onCameraProviderReady; binds preview
     * first, then analysis.
     */
    private void bindAllCameraUseCases() {
        if (cameraProvider != null) {
            Log.d("ScanActivity", "Came to bindAllCameraUseCases");

            // As required by CameraX API, unbinds all use cases before trying to re-bind any of them.
            cameraProvider.unbindAll();
            bindPreviewUseCase();
            bindAnalysisUseCase();
        }
    }

    /**
     * Rebuilds the analysis chain from scratch: the old use case is unbound, the old processor
     * stopped, and a new BarcodeImageProcessor created with this activity as both context and
     * result listener.
     */
    private void bindAnalysisUseCase() {
        if (cameraProvider == null) {
            return;
        }
        Log.d("ScanActivity", "Came to bindAnalysisUseCase");

        if (imageAnalysisUseCase != null) {
            cameraProvider.unbind(imageAnalysisUseCase);
        }
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
        try {
            // If creation throws, the method returns with preview only, so no barcodes are
            // detected until the next rebind.
            imageProcessor = new BarcodeImageProcessor(this, this);
        } catch (Exception e) {
            Log.e(
                    "SCAN_ACTIVITY", "Cannot create image processor: " + e.getLocalizedMessage());
            return;
        }

        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
        imageAnalysisUseCase = builder.build();
        // Forces the next frame to resize the overlay for the new use case.
        analysisSizePending = true;


        // The analyzer runs on the main executor, so processCameraFrame and the overlay updates
        // happen on the UI thread.
        imageAnalysisUseCase.setAnalyzer(
                ContextCompat.getMainExecutor(this),
                this::processCameraFrame
        );
        cameraProvider.bindToLifecycle(/* lifecycleOwner= */this,
                cameraSelector, imageAnalysisUseCase
        );
        Log.d("ScanActivity", "Came to success");

    }

    /**
     * Replaces any previous preview and binds the new one to this lifecycle; previewView must
     * already be set by onCreate.
     */
    private void bindPreviewUseCase() {
        Log.d("ScanActivity", "Came to bindPreviewUseCase");
        if (cameraProvider == null) {
            return;
        }
        if (previewUseCase != null) {
            cameraProvider.unbind(previewUseCase);
        }

        Preview.Builder builder = new Preview.Builder();
        previewUseCase = builder.build();
        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
        cameraProvider.bindToLifecycle(/* lifecycleOwner= */this,
                cameraSelector, previewUseCase
        );
        Log.d("ScanActivity", "Came to bindPreviewUseCase success");
    }

    /**
     * One 90 ms pulse at default strength; API 26 and above use VibrationEffect, older releases
     * use the long-duration overload covered by the class-level deprecation suppression.
     */
    private void vibrateOnScan() {
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(90, VibrationEffect.DEFAULT_AMPLITUDE);

            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrationEffect);
        } else {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(90);
        }
    }

    /**
     * Only the camera permission is required.
     */
    private String[] getRequiredPermissions() {
        try {
            return new String[]{Manifest.permission.CAMERA};
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Asks only for permissions not yet granted, with request code 1; onRequestPermissionsResult
     * handles the answer without checking that code.
     */
    private void requestMissingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (!isPermissionGranted(this, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);

        }
    }

    /**
     * Wraps ContextCompat.checkSelfPermission as a boolean for the loops above.
     */
    private static boolean isPermissionGranted(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * On the first frame after a rebind, the overlay gets the image size as it will appear
     * upright. Then every frame goes to the barcode processor, which reports hits through
     * onBarcodeDetected.
     */
    public void processCameraFrame(ImageProxy image) {
        if (analysisSizePending) {
            boolean isImageFlipped = cameraLensFacing == CameraSelector.LENS_FACING_FRONT;
            int rotation =
                    image
                            .getImageInfo()
                            .getRotationDegrees();
            // Rotation of 90 or 270 swaps the sides: a 640x480 frame at 90 degrees is given to the
            // overlay as 480x640.
            if (rotation == 0 || rotation == 180) {
                graphicOverlay.setImageSourceInfo(image.getWidth(), image.getHeight(), isImageFlipped);
            } else {
                graphicOverlay.setImageSourceInfo(
                        image.getHeight(), image.getWidth(), isImageFlipped);
            }

            analysisSizePending = false;
        }
        try {
            imageProcessor.process(image, graphicOverlay);
        } catch (ProcessorException e) {
            Log.e(
                    "SCAN_ACTIVITY", "Image processor overlay exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Registers one item under its hint in all three collections, seeding its ScanState with the
     * expected packet code and the item's existing count. A repeated hint adds a second list entry
     * while the maps keep only the later item.
     */
    private void addPendingWaybill(ScanItem data) {
        pendingWaybills.add(data.getHint());
        waybillDataMap.put(data.getHint(), data);
        ScanState newPktData = new ScanState();
        newPktData.setWaybillNumber(data.getHint());
        newPktData.setPacketCode(data.getDetail());
        newPktData.setScanCount(data.getCount());
        packetDataMap.put(data.getHint(), newPktData);
    }

    /**
     * Observer for the camera provider LiveData; each delivery stores the provider and rebinds
     * both use cases.
     */
    private void onCameraProviderReady(ProcessCameraProvider provider) {
        cameraProvider = provider;
        bindAllCameraUseCases();
    }

    /**
     * Argument order is suffix first, candidate second; only the candidate is trimmed, so ("234",
     * " AB1234 ") is true.
     */
    private static boolean waybillEndsWith(String one, String two) {
        String _two = two.trim();
        return _two.endsWith(one);
    }

    /**
     * Stream filter that drops the current waybill by exact content match.
     */
    private boolean isNotCurrentWaybill(String str) {
        return !str.contentEquals(currentWaybill);
    }

    /**
     * Same test as isNotCurrentWaybill, used by markWaybillScanned.
     */
    private boolean isNotCurrentPending(String str) {
        return !str.contentEquals(currentWaybill);
    }

    /**
     * Closes any mismatch modal before finishing with the scanned list.
     */
    private void finishScanning() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        finishWithResult(false);
    }

    /**
     * Proceed choice of the mismatch modal; the first argument is the wrong packet code that
     * opened it. markWaybillSuccess records it as a skipped packet without raising the scan count,
     * since handlePacketScan already counted it.
     */
    public void onPacketSkipped(String waybill, ScanState packetData) {
        markWaybillSuccess(waybill, true);
        popupWindow.dismiss();
        scanOverlayView.setVisibility(View.GONE);
        if (scanMode == InputSource.CAMERA) {
            bindAllCameraUseCases();
        }
    }

    /**
     * Cancel choice of the mismatch modal: the event goes out with markedCancel set and the wrong
     * packet code as pktID, then the current waybill leaves the pending list and packet map and
     * joins the marked-cancel list.
     */
    public void onPacketMarkedCancel(String waybill, ScanState packetData) {
        packetData.setMarkedCancel(true);
        emitWaybillScanned(currentWaybill, waybill, packetData, false);
        packetDataMap.remove(currentWaybill);
        pendingWaybills =
                pendingWaybills.stream().filter(this::isNotCurrentWaybill).collect(Collectors.toList());
        markedCancelWaybills.add(currentWaybill);
        // The value is kept before currentWaybill is cleared because showScanStatus below needs it
        // for its label.
        String cancelledWaybill = currentWaybill;
        currentWaybill = null;
        refreshScanState();
        showScanStatus(ScanResult.MARKED_CANCEL, cancelledWaybill, false);
        popupWindow.dismiss();
        scanOverlayView.setVisibility(View.GONE);

        // Cancelling the last pending waybill ends the screen; otherwise the camera is rebound
        // because the modal unbound it.
        if (pendingWaybills.isEmpty()) {
            finishWithResult(false);
        } else {
            if (scanMode == InputSource.CAMERA) {
                bindAllCameraUseCases();
            }
        }
    }

    /**
     * Reads input as the packet for the current waybill. Scanning the waybill label again is
     * ignored, as is any input when the current waybill has no packet code; a case-insensitive
     * match completes the waybill, and anything else sounds the error tone and counts a mismatch.
     */
    public void processWaybillInput(String waybillCode) {
        if (currentWaybill.equalsIgnoreCase(waybillCode)) return;
        ScanItem cwbData = waybillDataMap.get(currentWaybill);
        if (cwbData == null || TextChecks.isEmpty(cwbData.getDetail())) return;
        if (waybillCode.equalsIgnoreCase(cwbData.getDetail())) {
            markWaybillSuccess(waybillCode, false);
        } else {
            playErrorFeedback();
            handlePacketScan(waybillCode, cwbData);
        }
    }

    /**
     * Makes the waybill current and sends it on. Outside the synced flow success is shown at once;
     * in the synced flow it is shown here only when a packet is still needed, otherwise after
     * updateWaybillStatus reports success.
     */
    public void onWaybillScanSuccess(String waybill) {
        currentWaybill = waybill;
        ScanItem cwbData = waybillDataMap.get(waybill);
        boolean isPacketPresent =
                cwbData != null && !TextChecks.isEmpty(cwbData.getDetail());
        if(!metadata.getSynced()) {
            showScanStatus(ScanResult.SUCCESS, currentWaybill, isPacketPresent);
            playSuccessFeedback(false);
        }

        // With a packet code the waybill stays current and the packet prompt follows; the emit
        // carries no pktID and does not set awaitingUpdate.
        if (isPacketPresent) {
            Log.d("SCAN_ACTIVITY", "Inside onScanWaybillViewSuccess: packet present");
            ScanState pktData = packetDataMap.get(waybill);
            if(metadata.getSynced()) {
                showScanStatus(ScanResult.SUCCESS, currentWaybill, isPacketPresent);
                playSuccessFeedback(false);
            }
            emitWaybillScanned(waybill, null, pktData, false);
        } else if (cwbData.isSelected()) {
            Log.d("SCAN_ACTIVITY", "Inside onScanWaybillViewSuccess: isImgReqd");
            markWaybillSuccess(null, false);
        } else {
            Log.d("SCAN_ACTIVITY", "Inside onScanWaybillViewSuccess: last case");
            markWaybillSuccess(null, false);
        }
    }

    /**
     * Submits the HDD field, trimmed and upper-cased. Keyboard-only mode either waits for a sync
     * reply or records the code and closes; otherwise it goes through the same routing as a camera
     * scan.
     */
    public void onHddSubmit() {
        String submittedWaybillNumber = hddTextInput.getText().toString().trim().toUpperCase();
        if (keyboardOnlyMode) {
            if(metadata.getSynced()){
                proceedSingleScanSync(submittedWaybillNumber);
            } else {
                scannedWaybills.add(submittedWaybillNumber);
                playSuccessFeedback(true);
                emitWaybillScanned(submittedWaybillNumber, null, null, false);
                onBackPressed();
            }
        } else {
            if (TextChecks.isEmpty(currentWaybill)) {
                processScannedWaybill(submittedWaybillNumber);
            } else {
                processWaybillInput(submittedWaybillNumber);
            }
        }
        // The field is cleared after 500 ms; when that clear fires the auto-submit watcher, its
        // length check ignores the empty field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hddTextInput.setText("");
            }
        }, 500L);
    }

    /**
     * Called from updateWaybillStatus with the waybill as the lookup key. Packet state is updated
     * only if it exists and either the key is non-empty or a scan was already counted; a skip
     * leaves the count unchanged. packetSkipped is unboxed, so it must not be null.
     */
    public void markPacketScanned(String markScannedpacketCode, Boolean packetSkipped) {
        ScanState packetData = packetDataMap.get(markScannedpacketCode);
        if (
                packetData != null
                        && (!TextChecks.isEmpty(markScannedpacketCode)
                        || packetData.getScanCount() > 0)
        ) {
            if (!packetSkipped) packetData.setScanCount(packetData.getScanCount() + 1);
            packetData.setPacketMatch(!packetSkipped);
            packetData.setInputType(scanMode);
            packetData.setPacketCode(
                    !TextChecks.isEmpty(markScannedpacketCode)
                            ? markScannedpacketCode
                            : packetData.getPacketCode()
            );
            packetData.setPacketSkipped(packetSkipped);
            packetDataMap.put(packetData.getWaybillNumber(), packetData);
            // Swaps the packet prompt for the success banner; one second later the skip text is
            // restored and the scan prompt returns.
            if (!TextChecks.isEmpty(markScannedpacketCode)) {
                scanPacketView.setVisibility(View.GONE);
                cameraGradientOverlay.setBackground(getDrawable(R.drawable.camera_black_gradient_overlay));
                if (packetSkipped) {
                    scanPacketSuccessText.setText("Packet Skipped!");
                }
                scanPacketSuccessView.setVisibility(View.VISIBLE); // Takes care of the animation.
                cameraGradientOverlay.setBackground(getDrawable(R.drawable.camera_blue_gradient_overlay));
                scanPacketMismatchView.setVisibility(View.GONE);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (packetSkipped) {
                        scanPacketSuccessText.setText("Packet Scanned!");
                    }
                    showScanPrompt(null);
                }
            }, 1000L);
        }
        // markWaybillScanned uses java.util.stream, which needs API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            markWaybillScanned();
        }
    }

    /**
     * Moves the current waybill from pending to scanned and clears currentWaybill. The counter
     * turns green for one second, and if no packet state remains at that point the activity
     * finishes: with two pending waybills the map empties after the second one.
     */
    public void markWaybillScanned() {
        packetDataMap.remove(currentWaybill);
        pendingWaybills = pendingWaybills.stream().filter(this::isNotCurrentPending).collect(Collectors.toList());
        scannedWaybills.add(currentWaybill);
        Log.d("SCAN_ACTIVITY", "Updated pending and scanned list :  pendingWaybillList : " + pendingWaybills + " \nscannedWaybillList: " + scannedWaybills);

        scannedCountText.setText(" " + scannedWaybills.size());
        currentWaybill = "";

        scannedOrdersView.setBackground(getDrawable(R.drawable.rounded_background_green));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scannedOrdersView.setBackground(getDrawable(R.drawable.rounded_background_blue));
                showScanPrompt(null);

                if (packetDataMap.isEmpty())
                    finishWithResult(false);
            }
        }, 1000L);
    }

    /*
     * Emits the onWayBillScanned event to JS with the waybill and its packet details.
     */
    public void emitWaybillScanned(
            @NonNull String waybill,
            String pktID,
            ScanState state,
            Boolean syncUpdate
    ) {
        Log.d("SCAN_ACTIVITY", "Inside onWayBillScannedEmitter:");
        ScanItem scanItem = waybillDataMap.get(waybill);

        // emit data to JS
        WritableMap data = Arguments.createMap();
        data.putString("waybill", waybill);
        data.putBoolean("syncUpdateEnabledFromEmitter",syncUpdate);
        data.putString("scanMode", scanMode.toString());
        boolean isPktRequired = state != null && !TextChecks.isEmpty(state.getPacketCode());
        data.putBoolean("pktRequired", isPktRequired);
        data.putBoolean("isPacketScan", !TextChecks.isEmpty(pktID));
        if (isPktRequired) {
            data.putBoolean("markedCancel", state.isMarkedCancel());
            data.putBoolean("pktMatch", state.isPacketMatch());
            data.putInt("pktScanCount", state.getScanCount());
            data.putString("pktID", pktID);
            // The state's input type must be set before this point whenever a packet code is
            // present.
            data.putString("pktInputType", state.getInputType().toString());
            data.putBoolean("pktSkip", state.isPacketSkipped());
        }
        data.putBoolean("imageRequired", scanItem != null ? scanItem.isSelected() : false);
        data.putBoolean("imageCaptured", state != null ? state.isImageCaptured() : false);

        Log.d("SCAN_ACTIVITY", "Populated data in onWayBillScannedEmitter: data: " + data);

        ReactContext reactContext = BarcodeScannerModule.getReactScannerModuleContext();
        // Without a React context nothing is sent and awaitingUpdate stays unchanged, so scanning
        // is not held.
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onWayBillScanned", data);
            if (syncUpdate) awaitingUpdate = true;

        }
    }

    /**
     * Camera unbinding is best effort; the finally block always focuses the HDD field and raises
     * the soft keyboard.
     */
    public void openHddInput() {
        try {
            if (cameraProvider != null) {
                cameraProvider.unbindAll();
            }
        } catch (Exception e) {
            Log.d("SCAN_ACTIVITY", "Exception in openHddInput " + e.getMessage());
        } finally {
            hddTextInput.setFocusable(true);
            KeyboardUtils.showKeyboard(hddTextInput, getApplicationContext());
        }
    }

    /**
     * Same as openHddInput, but focuses the first digit box.
     */
    public void openKeyboardInput() {
        try {
            if (cameraProvider != null) {
                cameraProvider.unbindAll();
            }
        } catch (Exception e) {
            Log.d("SCAN_ACTIVITY", "Exception in openKeyboard " + e.getMessage());
        } finally {
            keyInputOne.setFocusable(true);
            KeyboardUtils.showKeyboard(keyInputOne, getApplicationContext());
        }
    }

    public void playWarningFeedback() {
        feedback.play(ScanFeedback.Tone.WARNING);
    }

    /**
     * Cancelled, marked-cancel and error results all share the ERROR tone.
     */
    public void playCancelledFeedback() {
        feedback.play(ScanFeedback.Tone.ERROR);
    }

    public void playMarkedCancelFeedback() {
        feedback.play(ScanFeedback.Tone.ERROR);
    }

    public void playErrorFeedback() {
        feedback.play(ScanFeedback.Tone.ERROR);
    }

    /**
     * Vibration is requested only by the flows that finish at once on success.
     */
    public void playSuccessFeedback(boolean vibrate) {
        feedback.play(ScanFeedback.Tone.SUCCESS);
        if (vibrate)
            vibrateOnScan();
    }

    /**
     * syncUpdate is true, so awaitingUpdate is set when the event reaches JavaScript.
     */
    public void proceedSingleScanSync(String submittedWaybillNumber) {
        Log.d("SCAN_ACTIVITY", "proceedSyncAPICallForSingleScanFlow");
        emitWaybillScanned(submittedWaybillNumber, null, null, true);
        // the result comes back through updateWaybillStatus()
    }

    /**
     * Without the verified flag camera values are upper-cased, so codes match the upper-case
     * entries typed through the HDD field. Keyboard-only mode settles the code at once or by sync;
     * otherwise it is routed as a waybill or as the current waybill's packet.
     */
    public void handleBarcodeResult(BarcodeResult result) {

        if (keyboardOnlyMode) {
            String submittedWaybillNumber = metadata.getVerified() ? result.getValue().trim() : result.getValue().trim().toUpperCase();
            if (metadata.getSynced()) {
                proceedSingleScanSync(submittedWaybillNumber);
            } else {
                scannedWaybills.add(submittedWaybillNumber);
                playSuccessFeedback(true);
                emitWaybillScanned(submittedWaybillNumber, null, null, false);
                onBackPressed();
            }
        } else {
            String submittedWaybillNumber = metadata.getVerified() ? result.getValue().trim() : result.getValue().trim().toUpperCase();
            // Allows the same code to be accepted again 1.5 s after this result.
            handler.postDelayed(clearLastScanTask, 1500);
            if (TextChecks.isEmpty(currentWaybill)) {
                processScannedWaybill(submittedWaybillNumber);
            } else {
                processWaybillInput(submittedWaybillNumber);
            }
        }
    }

    /**
     * Emits the current waybill with its stored packet code as pktID and the sync flag set; a
     * packet state must exist for currentWaybill.
     */
    public void onPacketProcessed() {
        ScanState packetData = packetDataMap.get(currentWaybill);
        String pktScanCode = packetData.getPacketCode();
        Log.d("SCAN_ACTIVITY", "Inside onSuccessfulWaybillProcessing: packetScan: " + pktScanCode + " :: packetSkipped: " + packetData.isPacketSkipped());
        emitWaybillScanned(currentWaybill, pktScanCode, packetData, true);
    }

    /**
     * Used when image capture does not succeed, so the waybill stays pending and the scan prompt
     * returns after 500 ms.
     */
    public void resetCurrentWaybill() {
        // Show the scan prompt again after a short delay
        currentWaybill = "";
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showScanPrompt(null);

            }
        }, 500);
    }

    /**
     * Has effect only in keyboard mode; focus returns to the first box for the next entry.
     */
    public void clearKeyboardInputs() {
        if (scanMode == InputSource.KEYBOARD) {
            keyInputOne.setText("");
            keyInputTwo.setText("");
            keyInputThree.setText("");
            keyInputFour.setText("");
            keyInputFive.setText("");
            keyInputSix.setText("");
            keyInputOne.requestFocus();
        }
    }

    /**
     * Hides the packet prompt, packet success and mismatch views together.
     */
    public void resetInputViews() {
        hidePacketView();
        hidePacketSuccessView();
        hideMismatchView();
    }

    /**
     * An empty argument restores the waybill prompt and its texts; any value shows the status view
     * instead. Both paths hide every packet view.
     */
    public void showScanPrompt(String baseWaybill) {

        if (TextChecks.isEmpty(baseWaybill)) {
            useKeyboardText.setText(keyboardOnlyMode ? "Facing problem with scanner? Use Keyboard" : "Use Keyboard / HDD to enter Waybill Number");
            selectKeyboardText.setText(waybillHint != null && waybillHint.length() > 0 ? waybillHint : "Enter Waybill No.");
            scanWaybillView.setVisibility(View.VISIBLE);
            scanSuccessView.setVisibility(View.GONE);
        } else {
            scanWaybillView.setVisibility(View.GONE);
            scanSuccessView.setVisibility(View.VISIBLE);
        }
        resetInputViews();
    }

    /**
     * The first argument is the wrong packet code just scanned, passed on to both buttons.
     * flashEnabled decides whether the cancel button shows and vibrate whether the proceed button
     * shows; when one is hidden, the other loses its margin. Buttons are wired only if the subtext
     * view is found in the layout.
     */
    public void showPacketMismatchModal(String waybill, ScanItem cwbData, ScanState packetData) {
        Log.d("SCAN_ACTIVITY", "Inside showPacketMismatchModal");

        // Inflate the modal layout
        LayoutInflater inflater = LayoutInflater.from(this);
        packetMismatchModal = inflater.inflate(R.layout.packet_mismatch_modal, null);
        TextView modal_subtext = packetMismatchModal.findViewById(R.id.packet_mismatch_subtext);
        TextView mark_undel = packetMismatchModal.findViewById(R.id.mismatch_mark_undel);
        TextView deliver_anyway = packetMismatchModal.findViewById(R.id.mismatch_deliver_anyway);

        // Pickup orders use pickup wording on both buttons; any other order type uses delivery
        // wording.
        if (orderType.equalsIgnoreCase("PICKUP")) {
            mark_undel.setText("Cancel Pickup");
            deliver_anyway.setText("Pickup Anyway");
        } else {
            mark_undel.setText("Mark Undel");
            deliver_anyway.setText("Deliver Anyway");
        }

        if (modal_subtext != null) {
            modal_subtext.setText("Wrong packet scanned " + packetData.getScanCount() + " times");
            if (flashEnabled) {
                mark_undel.setVisibility(View.VISIBLE);
            } else {
                mark_undel.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deliver_anyway.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
            }
            if (vibrate) {
                deliver_anyway.setVisibility(View.VISIBLE);
            } else {
                deliver_anyway.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mark_undel.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
            }

            mark_undel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPacketMarkedCancel(waybill, packetData);
                        }
                    }
            );
            deliver_anyway.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPacketSkipped(waybill, packetData);
                        }
                    }
            );
        }
        Log.d("SCAN_ACTIVITY", "Attempt to Add the modal layout to the main layout");
        // Any earlier modal is closed first so only one is shown.
        if (popupWindow != null) {
            popupWindow.dismiss();
            scanOverlayView.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Set margins (left, top, right, bottom)
        int modal_margin = getResources().getDimensionPixelSize(R.dimen.packet_mismatch_modal_popup_margin);
        layoutParams.setMargins(modal_margin, 0, modal_margin, 0);
        packetMismatchModal.setLayoutParams(layoutParams);

        // The popup is not focusable, and with outside touches turned off it stays open until a
        // button handler dismisses it.
        popupWindow = new PopupWindow(packetMismatchModal, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // Set transparent background
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set animation style
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // Camera analysis stops while the modal is up, so no further scans arrive behind it.
        if (scanMode == InputSource.CAMERA && cameraProvider != null) {
            cameraProvider.unbindAll();
        }

        // Set click listener for outside touch events
        popupWindow.setOutsideTouchable(false);

        // Show the popup window
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        scanOverlayView.setVisibility(View.VISIBLE);
        // Closing the modal rebinds the camera in camera mode.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d("SCAN_ACTIVITY", "PopupWindow: dismissed");
                if (scanMode == InputSource.CAMERA) {
                    bindAllCameraUseCases();
                }
            }
        });
        Log.d("SCAN_ACTIVITY", "Added the modal layout to the main layout - opt-2");
    }

    public void showScanProgress() {
        scanProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the image processor; the work is posted to the main looper so every list and view
     * change happens on the UI thread. A detection is dropped if it repeats the last accepted
     * code, if a sync reply is awaited, or if it matches the last failed waybill, compared trimmed
     * and upper-cased, so AB1234 and " ab1234" count as equal.
     */
    @Override
    public void onBarcodeDetected(@NonNull BarcodeResult result) {
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (lastScanResult != null &&
                                !TextChecks.isEmpty(lastScanResult.getValue()) &&
                                !TextChecks.isEmpty(result.getValue()) &&
                                lastScanResult.getValue().trim().toUpperCase().contentEquals(result.getValue().trim().toUpperCase())
                        ) return;

                        if (metadata.getSynced() && awaitingUpdate) return;

                        if (lastFailedWaybill != null && !TextChecks.isEmpty(lastFailedWaybill)
                                && !TextChecks.isEmpty(result.getValue())
                                && lastFailedWaybill.trim().toUpperCase().contentEquals(result.getValue().trim().toUpperCase()))
                            return;
                        // Stored before handling, so repeat frames of this code are dropped until
                        // clearLastScanTask runs.
                        lastScanResult = result;
                        ScanActivity.this.handleBarcodeResult(result);
                    }
                }
        );
    }

    /*
     * Opens ImageCaptureActivity to capture images for the given waybill.
     */
    public void launchImageCapture(ScanItem cwbData) {
        Log.d(
                "SCAN_ACTIVITY",
                "Inside triggerImageCaptureControl: " + cwbData.toString());

        try {
            Intent intent = new Intent(ScanActivity.this, ImageCaptureActivity.class);
            intent.putExtra("waybillNo", cwbData.getHint());
            intent.putExtra("authtoken", metadata.getWaybillNumber());
            intent.putExtra("appv", metadata.getStatus());
            intent.putExtra("omsBroker", metadata.getDestination());
            intent.putExtra("runsheetId", metadata.getOrigin());
            intent.putExtra("taskId", cwbData.getLabel());
            intent.putExtra("trackingId", cwbData.getValue());
            intent.putExtra("numberOfImages", numberOfImages);
            intent.putExtra("imageUploadApiUrl", metadata.getRemarks());
            intent.putExtra("submitImagesApiUrl", metadata.getPhone());
            intent.putExtra("imageCaptureScreenText", (ArrayList<String>) imageCaptureTexts);

            startActivityForResult(intent, 101);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress view unless in keyboard-only mode. A current waybill with a packet code
     * brings up the packet prompt, a current waybill without one shows the status view, and no
     * current waybill shows the waybill prompt.
     */
    public void refreshScanState() {
        if (keyboardOnlyMode) hideScanProgress();
        else showScanProgress();
        if (!TextChecks.isEmpty(currentWaybill)) {
            if (packetDataMap.containsKey(currentWaybill)) {
                ScanState packetData = packetDataMap.get(currentWaybill);
                if (packetData != null && !TextChecks.isEmpty(packetData.getPacketCode())) {
                    scanPacketView.setVisibility(View.VISIBLE);
                    cameraGradientOverlay.setBackground(getDrawable(R.drawable.camera_blue_gradient_overlay));
                    useKeyboardText.setText(keyboardOnlyMode ? "Facing problem with scanner? Use Keyboard" : "Use Keyboard / HDD to enter Packet ID");
                    selectKeyboardText.setText("Enter Packet ID");

                    hidePacketSuccessView();
                } else {
                    showScanPrompt(currentWaybill);
                }
            } else {
                showScanPrompt(null);
            }
        } else {
            showScanPrompt(null);
        }
    }

    /**
     * The label shows the last five characters, so AB123456 appears as 23456; wayBill must not be
     * null. SUCCESS refreshes the prompts at once; every other result plays its tone and colours,
     * then refreshes after one second. In every case the status view replaces the waybill prompt.
     */
    public void showScanStatus(
            ScanResult scanCode,
            String wayBill,
            boolean isPacketPresent) {
        String trackingId = wayBill.length() > 5 ? wayBill.substring(wayBill.length() - 5) : wayBill;
        StyleSpan boldFont = new StyleSpan(700);
        SpannableString rvrWaybill = new SpannableString("xx" + trackingId);
        rvrWaybill.setSpan(boldFont, 0, trackingId.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // With a packet to follow, the success bar uses the left-rounded green background that
        // sits beside the packet prompt.
        if (scanCode.equals(ScanResult.SUCCESS)) {
            if (isPacketPresent) {
                scanSuccessView.setBackground(getDrawable(R.drawable.rounded_bg_left_green));
            } else {
                scanSuccessView.setBackground(getDrawable(R.drawable.rounded_bg_green_8));
            }
            scanSuccessIcon.setImageDrawable(getDrawable(R.drawable.success_tick_icon));
            cameraGradientOverlay.setBackground(getDrawable(R.drawable.camera_green_gradient_overlay));
            scanSuccessText.setText(TextUtils.concat(rvrWaybill + " " + "Scanned"));
            refreshScanState();
        } else {
            if (scanCode.equals(ScanResult.SCANNED_ALREADY)) {
                playWarningFeedback();
                scanSuccessView.setBackground(getDrawable(R.drawable.rounded_bg_gray_8));
                scanSuccessIcon.setImageDrawable(getDrawable(R.drawable.warning_icon));
                scanSuccessText.setText(
                        TextUtils.concat(trackingId + " is Already Scanned")
                );
            } else if (scanCode.equals(ScanResult.CANCELLED)) {
                playCancelledFeedback();
                cameraGradientOverlay.setBackground(getDrawable(R.drawable.camera_red_gradient_overlay));
                scanSuccessView.setBackground(getDrawable(R.drawable.rounded_bg_red_8));
                scanSuccessIcon.setImageDrawable(getDrawable(R.drawable.warning_icon));
                scanSuccessText.setText(TextUtils.concat(trackingId + " is Cancelled"));
            } else if (scanCode.equals(ScanResult.NOT_FOUND)) {
                playErrorFeedback();
                cameraGradientOverlay.setBackground(getDrawable(R.drawable.camera_red_gradient_overlay));
                scanSuccessView.setBackground(getDrawable(R.drawable.rounded_bg_red_8));
                scanSuccessIcon.setImageDrawable(getDrawable(R.drawable.warning_icon));
                scanSuccessText.setText(
                        TextUtils.concat(trackingId + " Not found")
                );
            } else if (scanCode.equals(ScanResult.MARKED_CANCEL)) {
                playMarkedCancelFeedback();
                cameraGradientOverlay.setBackground(getDrawable(R.drawable.camera_red_gradient_overlay));
                scanSuccessView.setBackground(getDrawable(R.drawable.rounded_bg_red_8));
                scanSuccessIcon.setImageDrawable(getDrawable(R.drawable.warning_icon));
                scanSuccessText.setText(
                        TextUtils.concat(trackingId + (orderType.equalsIgnoreCase("PICKUP") ? " Pickup cancelled!" : " Marked Undel!"))
                );
            } else if (scanCode.equals(ScanResult.FAILED_FROM_API)) {
                playErrorFeedback();
                scanSuccessView.setBackground(getDrawable(R.drawable.rounded_bg_red_8));
                scanSuccessIcon.setImageDrawable(getDrawable(R.drawable.warning_icon));
                // The message is used once and then emptied, so a later FAILED toast with no
                // message of its own falls back to the empty text.
                scanSuccessText.setText(notEligibleMessage);
                notEligibleMessage = "";
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshScanState();
                    cameraGradientOverlay.setBackground(getDrawable(R.drawable.camera_black_gradient_overlay));
                }
            }, 1000L);
        }
        scanWaybillView.setVisibility(View.GONE);
        scanSuccessView.setVisibility(View.VISIBLE);
    }

    /**
     * Answer to a sync emit. FAILED is handled on the calling thread: it shows a toast, clears
     * awaitingUpdate and blocks the waybill for the camera. SUCCESS is applied on the UI thread;
     * any other status does nothing and leaves awaitingUpdate set.
     */
    public void updateWaybillStatus(String waybill, String status, Boolean isPacketScan, Boolean packetSkipped, String errorMsg) {
        try {
            Log.d("SCAN_ACTIVITY", "Came Inside updateWayBillStatus opened acitvity");
            if(Objects.equals(status,"FAILED")) {
                Toast.makeText(ScanActivity.this, TextChecks.isEmpty(errorMsg)? notEligibleMessage : errorMsg, Toast.LENGTH_LONG).show();
                awaitingUpdate = false;
                this.lastFailedWaybill = waybill;
                // A refused waybill is no longer current, so the next scan is read as a waybill.
                if (!Boolean.TRUE.equals(isPacketScan)) currentWaybill = "";
                return;
            } else {
                runOnUiThread(() -> {
                    if (Objects.equals(status, "SUCCESS")) {
                        awaitingUpdate = false;
                        // Keyboard-only mode records the waybill and closes the screen.
                        if(keyboardOnlyMode){
                            scannedWaybills.add(waybill);
                            playSuccessFeedback(true);
                            onBackPressed();
                        } else {
                            ScanItem cwbData = waybillDataMap.get(waybill);
                            Log.d("SCAN_ACTIVITY", "onSuccessfulWaybillProcessing Updated" + waybill + cwbData);

                            boolean isPacketPresent = cwbData != null && !TextChecks.isEmpty(cwbData.getDetail());
                            Log.d("SCAN_ACTIVITY", "onSuccessfulWaybillProcessing isPacketPresent" + isPacketPresent);

                            // A waybill reply shows success; it completes the waybill only when no
                            // packet is needed, otherwise the waybill stays current for its packet
                            // scan. isPacketScan is unboxed here, so it must not be null.
                            if (!isPacketScan) {
                                showScanStatus(ScanResult.SUCCESS, waybill, isPacketPresent);
                                playSuccessFeedback(false);
                                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && !isPacketPresent) {
                                    Log.d("SCAN_ACTIVITY", "onSuccessfulWaybillProcessing Updated");
                                    markWaybillScanned();
                                }
                            } else {
                                // A packet reply marks the packet and then completes the waybill.
                                Log.d("SCAN_ACTIVITY", "onSuccessfulPacketScanProcessing isPacketScan" + isPacketScan);
                                playSuccessFeedback(false);
                                markPacketScanned(waybill, packetSkipped);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The layout has two sets of status views; "camera" picks the set over the preview and any
     * other value picks the set for typed input. It must run before anything that shows status,
     * and it reads metadata, so metadata must be loaded first.
     */
    public void bindScanViews(String scanMode) {
        if (scanMode.equals("camera")) {
            scanProgressView = findViewById(R.id.camera_scan_progress_view);
            scanProgressView.setVisibility(View.VISIBLE);
            findViewById(R.id.input_scan_progress_view).setVisibility(View.GONE);
            scanWaybillText = findViewById(R.id.scan_waybill_text);
            if (metadata.getAddress() != null) {
                scanWaybillText.setText(metadata.getAddress());
            }
            scanWaybillView = findViewById(R.id.scan_waybill_view);
            scanSuccessView = findViewById(R.id.scan_waybill_success_view);
            scanSuccessText = findViewById(R.id.scan_waybill_success_text);
            scanSuccessIcon = findViewById(R.id.scan_waybill_success_icon);
            scanPacketView = findViewById(R.id.scan_packet_view);
            scanPacketSuccessView = findViewById(R.id.scan_packet_success_view);
            scanPacketSuccessText = findViewById(R.id.scan_packet_success_text);
            scanPacketMismatchView = findViewById(R.id.scan_packet_mismatch_view);
        } else {
            scanProgressView = findViewById(R.id.input_scan_progress_view);
            scanProgressView.setVisibility(View.VISIBLE);
            findViewById(R.id.camera_scan_progress_view).setVisibility(View.GONE);
            scanWaybillText = findViewById(R.id.input_scan_waybill_text);
            if (metadata.getAddress() != null) {
                scanWaybillText.setText(metadata.getAddress());
            }
            scanWaybillView = findViewById(R.id.input_scan_waybill_view);
            scanSuccessView = findViewById(R.id.input_scan_waybill_success_view);
            scanSuccessText = findViewById(R.id.input_scan_waybill_success_text);
            scanSuccessIcon = findViewById(R.id.input_scan_waybill_success_icon);
            scanPacketView = findViewById(R.id.input_scan_packet_view);
            scanPacketSuccessView = findViewById(R.id.input_scan_packet_success_view);
            scanPacketSuccessText = findViewById(R.id.input_scan_packet_success_text);
            scanPacketMismatchView = findViewById(R.id.input_scan_packet_mismatch_view);
        }
    }

    /**
     * Lists are taken only when the settings carry a non-empty waybill list, while the other
     * options apply whenever the settings are present. A digit count of 8 becomes 6.
     */
    public void applyDataPreload(ScanSettings dataPreprocessor) {
        if (dataPreprocessor != null
                && dataPreprocessor.getWaybillDataList() != null
                && !dataPreprocessor.getWaybillDataList().isEmpty()) {

            dataPreprocessor.getWaybillDataList().forEach(this::addPendingWaybill);
            cancelledWaybills = dataPreprocessor.getCancelledWaybills();
            markedCancelWaybills = dataPreprocessor.getMarkedCancelWaybills();

            // A supplied scanned list replaces the session list, so earlier scans count toward the
            // total and are rejected as already scanned.
            if (dataPreprocessor.getScannedWaybills() != null) {
                scannedWaybills = dataPreprocessor.getScannedWaybills();
                scannedCountText.setText(" " + scannedWaybills.size());
            }
            Log.d("SCAN_ACTIVITY", "END OF IF");
        }

        if (dataPreprocessor != null) {
            digitCount =
                    dataPreprocessor.getDigitCount() <= 6 ? dataPreprocessor.getDigitCount() : 6;
            cameraEnabled = dataPreprocessor.isCameraEnabled();
            keyboardEnabled = dataPreprocessor.isKeyboardEnabled();
            hddEnabled = dataPreprocessor.isHddEnabled();
            waybillHint = dataPreprocessor.getWaybillHint();
            autoFocus = dataPreprocessor.isAutoFocus();
            mismatchThreshold = dataPreprocessor.getMismatchThreshold();
            flashEnabled = dataPreprocessor.isFlashEnabled();
            vibrate = dataPreprocessor.shouldVibrate();
            orderType = dataPreprocessor.getOrderType();
            keyboardOnlyMode = dataPreprocessor.isKeyboardOnlyMode();
            numberOfImages = dataPreprocessor.getNumberOfImages();
            imageCaptureTexts = dataPreprocessor.getImageCaptureTexts();
        }
        Log.d("SCAN_ACTIVITY", "END OF dataPreprocessorOnLoad");
    }

    /**
     * Joins the visible boxes in order; with digitCount 4 and boxes holding 1, 2, 3, 4 the result
     * is 1234.
     */
    public String buildKeyboardWaybill() {
        Log.d("SCAN_ACTIVITY", "Inside getEndingWaybillText");
        String result = "";

        result += keyInputOne.getText().toString();
        result += keyInputTwo.getText().toString();
        if (digitCount >= 3) result += keyInputThree.getText().toString();
        if (digitCount >= 4) result += keyInputFour.getText().toString();
        if (digitCount >= 5) result += keyInputFive.getText().toString();
        if (digitCount == 6) result += keyInputSix.getText().toString();

        Log.d("SCAN_ACTIVITY", "Exiting getEndingWaybillText: " + result);
        return result;
    }

    /**
     * Counts one wrong packet for the current waybill. Reaching mismatchThreshold opens the modal;
     * below it the mismatch is reported without sync and a one-second banner replaces the packet
     * prompt. With threshold 2 and a count starting at 0, the first wrong scan shows the banner
     * and the second opens the modal.
     */
    public void handlePacketScan(String packetScan, ScanItem cwbData) {
        ScanState packetData = packetDataMap.get(currentWaybill);
        if (packetData != null) {
            packetData.setScanCount(packetData.getScanCount() + 1);
            packetData.setPacketMatch(false);
            if (mismatchThreshold <= packetData.getScanCount()) {
                showPacketMismatchModal(packetScan, cwbData, packetData);
            } else {
                emitWaybillScanned(currentWaybill, packetScan, packetData, false);
                scanPacketView.setVisibility(View.GONE);
                cameraGradientOverlay.setBackground(getDrawable(R.drawable.camera_black_gradient_overlay));
                scanPacketMismatchView.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanPacketView.setVisibility(View.VISIBLE);
                        cameraGradientOverlay.setBackground(getDrawable(R.drawable.camera_blue_gradient_overlay));
                        scanPacketMismatchView.setVisibility(View.GONE);
                    }
                }, 1000L);
            }
        }
    }

    public void hideMismatchView() {
        scanPacketMismatchView.setVisibility(View.GONE);
    }

    public void hidePacketSuccessView() {
        scanPacketSuccessView.setVisibility(View.GONE);
    }

    /**
     * Also resets the camera gradient to its neutral black overlay.
     */
    public void hidePacketView() {
        scanPacketView.setVisibility(View.GONE);
        cameraGradientOverlay.setBackground(getDrawable(R.drawable.camera_black_gradient_overlay));
    }

    public void hideScanProgress() {
        scanProgressView.setVisibility(View.GONE);
    }

    /**
     * Each flag requires all earlier boxes as well, so with digitCount 4 the first four boxes must
     * hold text; any count outside 3 to 6 needs only the first two.
     */
    public boolean isKeyboardInputFilled() {
        Log.d("SCAN_ACTIVITY", "Inside isKeyboardDigitInputFilled: ");
        Log.d("SCAN_ACTIVITY", "Inside isKeyboardDigitInputFilled 1: " + keyInputOne.getText().toString());
        Log.d("SCAN_ACTIVITY", "Inside isKeyboardDigitInputFilled 2: " + keyInputTwo.getText().toString());
        Log.d("SCAN_ACTIVITY", "Inside isKeyboardDigitInputFilled 3: " + keyInputThree.getText().toString());
        Log.d("SCAN_ACTIVITY", "Inside isKeyboardDigitInputFilled 4: " + keyInputFour.getText().toString());
        Log.d("SCAN_ACTIVITY", "Inside isKeyboardDigitInputFilled 5: " + keyInputFive.getText().toString());
        Log.d("SCAN_ACTIVITY", "Inside isKeyboardDigitInputFilled 6: " + keyInputSix.getText().toString());
        boolean digitTwo = !keyInputOne.getText().toString().isEmpty() && !keyInputTwo.getText().toString().isEmpty();
        boolean digitThree =
                digitTwo && !keyInputThree.getText().toString().isEmpty();
        boolean digitFour = digitThree && !keyInputFour.getText().toString().isEmpty();
        boolean digitFive = digitFour && !keyInputFive.getText().toString().isEmpty();
        boolean digitSix = digitFive && !keyInputSix.getText().toString().isEmpty();
        if (digitCount == 6) {
            Log.d("SCAN_ACTIVITY", "Inside keyboardDigits 6" + digitSix);
            return digitSix;
        } else if (digitCount == 5) {
            Log.d("SCAN_ACTIVITY", "Inside keyboardDigits 5" + digitFive);
            return digitFive;
        } else if (digitCount == 4) {
            Log.d("SCAN_ACTIVITY", "Inside keyboardDigits 4" + digitFour);
            return digitFour;
        } else if (digitCount == 3) {
            Log.d("SCAN_ACTIVITY", "Inside keyboardDigits 3" + digitThree);
            return digitThree;
        }
        return digitTwo;
    }

    /**
     * Moves focus as digits are typed and checks for a complete entry after every edit. current is
     * the box to return to when this box is emptied, usually the previous one, and next is where
     * focus goes after input; the last box uses itself as next.
     */
    public class DigitInputWatcher implements TextWatcher {
        private EditText current;
        private EditText next;

        public DigitInputWatcher(EditText current, EditText next) {
            this.current = current;
            this.next = next;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text present moves focus forward, and deletion moves it back.
            if (!s.toString().isEmpty()) {
                next.requestFocus();
            } else {
                current.requestFocus();
            }
            // Call the function to get the text after each digit entry
            ScanActivity.this.processKeyboardEntry();
        }
    }

    /**
     * Only request 101 from image capture is handled. A SUCCESS status marks the image captured
     * and sends the packet event with sync; outside the synced flow the waybill is also completed
     * here. Any other status, a cancelled result or missing data leave the waybill pending.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d("SCAN_ACTIVITY", "onActivityResult: requestCode: " + requestCode + " :: resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == -1 && data != null) {
                String captureResult = data.getStringExtra("status");
                Log.d("SCAN_ACTIVITY", "Exiting child: Printing status: " + captureResult);
                if (captureResult.equalsIgnoreCase("SUCCESS")) {
                    ScanState packetData = packetDataMap.get(currentWaybill);
                    packetData.setImageCaptured(true);
                    onPacketProcessed();

                    if(!metadata.getSynced()){
                        // only for the non-sync flow
                        markWaybillScanned();
                    }

                } else {
                    resetCurrentWaybill();
                }
            } else {
                resetCurrentWaybill();
            }
        }
    }

    /**
     * Back finishes with the scanned list instead of the default close.
     */
    @Override
    public void onBackPressed() {
        finishScanning();
    }

    /**
     * Setup order matters: metadata and settings are read before bindScanViews, applyDataPreload
     * and refreshScanState use them, and digit boxes are wired only after digitCount is known. The
     * camera provider arrives later through the view model, and permissions are requested last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("SCAN_ACTIVITY", "onCreate");

        super.onCreate(savedInstanceState);
        // Registered here and in onResume, and cleared in onPause, onDestroy and finishWithResult.
        ActivityHolder.setActivity(this);

        setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        feedback = new ScanFeedback(getApplicationContext());

        cameraSelector =
                new CameraSelector.Builder().requireLensFacing(cameraLensFacing).build();

        setContentView(R.layout.activity_scan);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String subTitle = intent.getStringExtra("subtitle");
        String totalPendingCount = intent.getStringExtra("totalPendingCount");
        actionBar.setTitle(title);
        toolbar.setSubtitle(subTitle);
        ScanSettings dataPreprocessor =
                (ScanSettings) intent.getSerializableExtra("WaybillDataModel");
        metadata = (DeliveryRecord) intent.getSerializableExtra("Metadata");

        Log.d("SCAN_ACTIVITY", "before STOP_ACTIVITY" + intent.getExtras());

        // A stop request finishes at once with the current lists, though the rest of setup still
        // runs.
        boolean shouldStop = intent.getBooleanExtra("STOP_ACTIVITY", false);
        if (shouldStop) {
            finishWithResult(false);
        }

        scanOverlayView = findViewById(R.id.scan_activity_overlay_view);
        scannerContainer = (FrameLayout) findViewById(R.id.scanner_container);
        cameraPreviewLayout = (ConstraintLayout) findViewById(R.id.camera_preview_layout);
        cameraPreviewLayout.setVisibility(View.VISIBLE);
        scannerContainer.setVisibility(View.VISIBLE);
        previewView = (PreviewView) findViewById(R.id.camera_preview_view);

        pendingText = findViewById(R.id.pending_text);
        scannedCountText = findViewById(R.id.scanned_count_tv);
        pendingInventoryText = findViewById(R.id.pending_inventory);
        graphicOverlay =
                (GraphicOverlay) findViewById(R.id.graphic_overlay);
        scannedOrdersView = findViewById(R.id.scanned_orders);
        scanTypeContainer = findViewById(R.id.select_scan_type_container);
        useKeyboardText = (TextView) findViewById(R.id.use_keyboard_text);
        selectCameraView = findViewById(R.id.select_camera);
        selectKeyboardView = findViewById(R.id.select_keyboard);
        selectHddView = findViewById(R.id.select_hdd);
        selectHddText = (TextView) findViewById(R.id.select_hdd_text);
        keyboardInputContainer = findViewById(R.id.keyboard_text_input_container);
        selectKeyboardText = (TextView) findViewById(R.id.select_keyboard_text);
        hddInputContainer = findViewById(R.id.hdd_text_input_container);
        cameraGradientOverlay = findViewById(R.id.camera_gradient_overlay_view);

        keyInputOne = (EditText) findViewById(R.id.key_input_one);
        keyInputTwo = (EditText) findViewById(R.id.key_input_two);
        keyInputThree = (EditText) findViewById(R.id.key_input_three);
        keyInputFour = (EditText) findViewById(R.id.key_input_four);
        keyInputFive = (EditText) findViewById(R.id.key_input_five);
        keyInputSix = (EditText) findViewById(R.id.key_input_six);
        hddTextInput = (EditText) findViewById(R.id.hdd_text_input);
        hddSubmitButton = (Button) findViewById(R.id.hdd_text_input_submit);
        hddSubmitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHddSubmit();
                    }
                }
        );

        // Camera is the starting mode, so the first status views are the camera set.
        scanMode = InputSource.CAMERA;

        bindScanViews("camera");

        Log.d("SCAN_ACTIVITY", "metadata" + metadata.toString());

        applyDataPreload(dataPreprocessor);
        refreshScanState();

        if (metadata.getCustomerName() != null)
            pendingText.setText(metadata.getCustomerName());

        if (metadata.getAddress() != null)
            scanWaybillText.setText(metadata.getAddress());

        // Keyboard-only mode hides the scanned counter and sets a top margin of 16 pixels on the
        // scanner container, handling both frame and linear parent layouts.
        if (keyboardOnlyMode) {
            useKeyboardText.setText(metadata.getSignature() != null ? metadata.getSignature() : "Facing problem with scanner? Use Keyboard");
            scannedOrdersView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = scannerContainer.getLayoutParams();
            // Handle FrameLayout
            if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
                frameParams.setMargins(0, 16, 0, 0);
                // Apply to the camera container
                scannerContainer.setLayoutParams(frameParams);
            }
            // Handle LinearLayout
            else if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
                linearParams.setMargins(0, 16, 0, 0);
                scannerContainer.setLayoutParams(linearParams);
            } else {
                // Log the type for debugging if it's another layout
                Log.e("ScanActivity", "Unknown LayoutParams type: " + params.getClass().getSimpleName());
            }
        } else {
            useKeyboardText.setText(metadata
                    .getSignature() != null ? metadata.getSignature() : "Use Keyboard / HDD to enter" +
                    " Waybill number");
            scannedCountText.setText(String.valueOf(scannedWaybills != null ? scannedWaybills.size(): 0));
            pendingInventoryText.setText(" / "+totalPendingCount);
        }

        selectKeyboardText.setText(waybillHint);
        // Submits on every change of the HDD field; it is attached only in the auto-submit HDD
        // mode chosen below.
        TextWatcher hddTextWatcher =
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence s,
                            int start,
                            int count,
                            int after
                    ) {
                        // Do nothing
                    }

                    @Override
                    public void onTextChanged(
                            CharSequence s,
                            int start,
                            int before,
                            int count
                    ) {
                        // Do nothing
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (hddTextInput.getText().length() > 0) {
                            onHddSubmit();
                        }
                    }
                };

        // The input chooser appears only when at least one of these options is on; otherwise the
        // chooser and its hint are hidden.
        if (autoFocus || keyboardEnabled || hddEnabled) {

            if (keyboardEnabled || hddEnabled) {

                if (keyboardEnabled) {
                    setupDigitInputs();
                }
                selectKeyboardView.setVisibility(View.VISIBLE);
                selectKeyboardView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Switches to typed input and stops the camera. With digit boxes
                                // enabled they open at once; otherwise the HDD field opens with a
                                // submit button and no auto-submit watcher.
                                scanMode = InputSource.KEYBOARD;
                                cameraPreviewLayout.setVisibility(View.GONE);
                                scannerContainer.setVisibility(View.GONE);
                                bindScanViews("input");
                                if (cameraProvider != null) {
                                    cameraProvider.unbindAll();
                                }
                                selectCameraView.setVisibility(View.VISIBLE);
                                if (autoFocus) {
                                    selectHddView.setVisibility(View.VISIBLE);
                                }
                                if (keyboardEnabled) {
                                    hddInputContainer.setVisibility(View.GONE);
                                    keyboardInputContainer.setVisibility(
                                            View.VISIBLE
                                    );
                                    openKeyboardInput();
                                } else {
                                    hddInputContainer.setVisibility(View.VISIBLE);
                                    keyboardInputContainer.setVisibility(View.GONE);
                                    hddTextInput.setText("");
                                    hddTextInput.removeTextChangedListener(hddTextWatcher);
                                    hddSubmitButton.setVisibility(View.VISIBLE);
                                    hddTextInput.requestFocus();
                                    KeyboardUtils.showKeyboard(hddTextInput, getApplicationContext());
                                }
                                selectKeyboardView.setVisibility(View.GONE);
                            }
                        }
                );
            }
            if (autoFocus) {
                selectHddView.setVisibility(View.VISIBLE);
                hddSubmitButton.setVisibility(View.GONE);
                selectHddView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removing before adding keeps a single watcher however often this
                                // option is tapped, so each edit submits once.
                                hddTextInput.removeTextChangedListener(hddTextWatcher);
                                hddTextInput.addTextChangedListener(hddTextWatcher);
                                hddSubmitButton.setVisibility(View.GONE);
                                scanMode = InputSource.HDD;
                                cameraPreviewLayout.setVisibility(View.GONE);
                                scannerContainer.setVisibility(View.GONE);
                                bindScanViews("input");
                                if (cameraProvider != null) {
                                    cameraProvider.unbindAll();
                                }
                                selectCameraView.setVisibility(View.VISIBLE);
                                hddTextInput.setText("");
                                hddTextInput.requestFocus();
                                if (keyboardEnabled || hddEnabled) {
                                    selectKeyboardView.setVisibility(View.VISIBLE);
                                    if (keyboardEnabled) {
                                        keyboardInputContainer.setVisibility(View.GONE);
                                    }
                                }
                                hddInputContainer.setVisibility(View.VISIBLE);
                                selectHddView.setVisibility(View.GONE);
                                openHddInput();
                            }
                        }
                );
            }

            selectCameraView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Returns to camera mode and restores the other input choices
                            // available under the options.
                            scanMode = InputSource.CAMERA;
                            bindScanViews("camera");
                            hddInputContainer.setVisibility(View.GONE);
                            keyboardInputContainer.setVisibility(View.GONE);
                            if (autoFocus) selectHddView.setVisibility(View.VISIBLE);
                            if (keyboardEnabled || hddEnabled)
                                selectKeyboardView.setVisibility(View.VISIBLE);
                            selectCameraView.setVisibility(View.GONE);
                            cameraPreviewLayout.setVisibility(View.VISIBLE);
                            scannerContainer.setVisibility(View.VISIBLE);
                            KeyboardUtils.hideKeyboard(cameraPreviewLayout);
                            bindAllCameraUseCases();
                        }
                    }
            );
        } else {
            scanTypeContainer.setVisibility(View.GONE);
            useKeyboardText.setVisibility(View.GONE);
        }

        // The provider arrives asynchronously; binding happens in onCameraProviderReady, so
        // nothing is bound before that.
        new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(
                this.getApplication())
        ).get(CameraViewModel.class).getProcessCameraProvider().observe(
                this,
                this::onCameraProviderReady
        );

        if (!hasCameraPermission()) {
            requestMissingPermissions();
        }
    }

    /**
     * Unbinds the camera and releases the feedback player after the base teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityHolder.setActivity(null);
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        if (feedback != null)
            feedback.release();
    }

    /**
     * Picks the candidate at the tapped position from matchingWaybills, handles it as a scanned
     * waybill, and hides the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String waybillNo = matchingWaybills.get(position);
        processScannedWaybill(waybillNo);
        TextView recv_header = (TextView) findViewById(R.id.matching_waybill_list_header);
        RecyclerView recv_view =
                (RecyclerView) findViewById(R.id.matching_waybill_list);
        recv_header.setVisibility(View.GONE);
        recv_view.setVisibility(View.GONE);

        Log.d("SCAN_ACTIVITY", "RecyclerViews ARE GONE");
    }


    /**
     * Home finishes with the scanned list; every item reports as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishScanning();
        }
        return true;
    }


    /**
     * Stops the camera while the screen is hidden; onResume binds it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ActivityHolder.setActivity(null);
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
    }

    /**
     * The answer is judged only by the current grant state, whatever the request code; refusal
     * finishes with the permission flag set.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (hasCameraPermission()) {
            bindAllCameraUseCases();
        } else {
            finishWithResult(true);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Rebinds the camera only in camera mode; typed input keeps it unbound.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActivityHolder.setActivity(this);
        if (scanMode == InputSource.CAMERA) {
            this.bindAllCameraUseCases();
        } else {
            if (cameraProvider != null) {
                cameraProvider.unbindAll();
            }
        }
    }

    /**
     * Adds nothing to the bundle, so lists and currentWaybill are not saved here.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Shows boxes one to digitCount, always at least two, and wires each with its back and forward
     * neighbours. For digitCount 4, box three returns to box two when emptied and moves on to box
     * four after input, while box four stays on itself after input. It is called once, from
     * onCreate.
     */
    public void setupDigitInputs() {
        keyInputOne.setVisibility(View.VISIBLE);
        keyInputTwo.setVisibility(View.VISIBLE);
        keyInputThree.setVisibility(View.GONE);
        keyInputFour.setVisibility(View.GONE);
        keyInputFive.setVisibility(View.GONE);
        keyInputSix.setVisibility(View.GONE);

        if (digitCount >= 3) keyInputThree.setVisibility(View.VISIBLE);
        if (digitCount >= 4) keyInputFour.setVisibility(View.VISIBLE);
        if (digitCount >= 5) keyInputFive.setVisibility(View.VISIBLE);
        if (digitCount == 6) keyInputSix.setVisibility(View.VISIBLE);

        keyInputOne.addTextChangedListener(new DigitInputWatcher(keyInputOne, keyInputTwo));
        keyInputTwo.addTextChangedListener(
                new DigitInputWatcher(keyInputOne, keyInputThree)
        );
        if (digitCount == 3) keyInputThree.addTextChangedListener(
                new DigitInputWatcher(keyInputTwo, keyInputThree)
        );

        if (digitCount == 4) {
            keyInputThree.addTextChangedListener(
                    new DigitInputWatcher(keyInputTwo, keyInputFour)
            );
            keyInputFour.addTextChangedListener(
                    new DigitInputWatcher(keyInputThree, keyInputFour)
            );
        }

        if (digitCount == 5) {
            keyInputThree.addTextChangedListener(
                    new DigitInputWatcher(keyInputTwo, keyInputFour)
            );
            keyInputFour.addTextChangedListener(
                    new DigitInputWatcher(keyInputThree, keyInputFive)
            );
            keyInputFive.addTextChangedListener(
                    new DigitInputWatcher(keyInputFour, keyInputFive)
            );
        }

        if (digitCount == 6) {
            keyInputThree.addTextChangedListener(
                    new DigitInputWatcher(keyInputTwo, keyInputFour)
            );
            keyInputFour.addTextChangedListener(
                    new DigitInputWatcher(keyInputThree, keyInputFive)
            );
            keyInputFive.addTextChangedListener(new DigitInputWatcher(keyInputFour, keyInputSix));
            keyInputSix.addTextChangedListener(
                    new DigitInputWatcher(keyInputFive, keyInputSix)
            );
        }
    }

    /**
     * Completes the current waybill, with packetID as the matched or skipped packet code, or null
     * when none applies. The local flow plays success, updates packet state and its views, emits
     * without sync, then opens image capture or completes the waybill. The synced flow updates
     * state silently and either opens image capture or emits with sync, leaving the result to
     * updateWaybillStatus.
     */
    public void markWaybillSuccess(String packetID, boolean packetSkipped) {
        Log.d("SCAN_ACTIVITY", "Inside markWaybillSuccess  :: " + packetID + " :: " + packetSkipped);
        ScanState packetData = packetDataMap.get(currentWaybill);
        if(!metadata.getSynced()) {
            playSuccessFeedback(false);
            // Packet state changes only when a packet code was given or a scan was already
            // counted; a skip keeps the count but records packetMatch as false.
            if (packetData != null && (!TextChecks.isEmpty(packetID) || packetData.getScanCount() > 0)) {
                if (!packetSkipped) packetData.setScanCount(packetData.getScanCount() + 1);
                packetData.setPacketMatch(!packetSkipped);
                packetData.setInputType(scanMode);
                packetData.setPacketCode(!TextChecks.isEmpty(packetID) ? packetID : packetData.getPacketCode());
                packetData.setPacketSkipped(packetSkipped);
                packetDataMap.put(packetData.getWaybillNumber(), packetData);
                if (!TextChecks.isEmpty(packetID)) {
                    scanPacketView.setVisibility(View.GONE);
                    if (packetSkipped) {
                        scanPacketSuccessText.setText("Packet Skipped!");
                    }
                    scanPacketSuccessView.setVisibility(View.VISIBLE); // Takes care of the animation.
                    scanPacketMismatchView.setVisibility(View.GONE);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (packetSkipped) {
                            scanPacketSuccessText.setText("Packet Scanned!");
                        }
                        showScanPrompt(null);
                    }
                }, 1000L);
            }
            emitWaybillScanned(currentWaybill, packetID, packetData, false);

            ScanItem cwbData = waybillDataMap.get(currentWaybill);
            // Image capture opens only for a selected item whose images are not yet captured;
            // packet state must then exist. onActivityResult continues the flow once capture ends.
            if(cwbData != null && cwbData.isSelected() && !packetData.isImageCaptured()) {
                launchImageCapture(cwbData);
            } else {
                markWaybillScanned();
            }
        } else {
            if (packetData != null && (!TextChecks.isEmpty(packetID) || packetData.getScanCount() > 0)) {
                if (!packetSkipped) packetData.setScanCount(packetData.getScanCount() + 1);
                packetData.setPacketMatch(!packetSkipped);
                packetData.setInputType(scanMode);
                packetData.setPacketCode(!TextChecks.isEmpty(packetID) ? packetID : packetData.getPacketCode());
                packetData.setPacketSkipped(packetSkipped);
            }

            ScanItem cwbData = waybillDataMap.get(currentWaybill);
            // In the synced flow a successful capture sends its own sync event from
            // onActivityResult, so no emit happens here in that case.
            if(cwbData != null && cwbData.isSelected() && !packetData.isImageCaptured()) {
                launchImageCapture(cwbData);
            } else {
                emitWaybillScanned(currentWaybill, packetID, packetData, true);
            }
        }
    }

    /**
     * Checks are made in a fixed order, cancelled, then marked cancel, then already scanned, then
     * pending, with an exact case-sensitive match; a code in both the cancelled and pending lists
     * is reported as cancelled.
     */
    public void processScannedWaybill(String submittedWaybillNumber) {
        Log.d("SCAN_ACTIVITY", "currentScannedWaybill null");
        if (cancelledWaybills.contains(submittedWaybillNumber)) {
            showScanStatus(ScanResult.CANCELLED, submittedWaybillNumber, false);
        } else if (markedCancelWaybills.contains(submittedWaybillNumber)) {
            showScanStatus(ScanResult.MARKED_CANCEL, submittedWaybillNumber, false);
        } else if (scannedWaybills.contains(submittedWaybillNumber)) {
            showScanStatus(ScanResult.SCANNED_ALREADY, submittedWaybillNumber, false);
        } else if (pendingWaybills.contains(submittedWaybillNumber)) {
            onWaybillScanSuccess(submittedWaybillNumber);
        } else {
            showScanStatus(ScanResult.NOT_FOUND, submittedWaybillNumber, false);
        }
    }

    /**
     * Lists the waybills matching typed digits; binding and item count read the activity's
     * matchingWaybills field rather than the list passed in, and taps go to the given listener.
     */
    public class MatchingWaybillAdapter
            extends RecyclerView.Adapter<MatchingWaybillAdapter.WaybillViewHolder> {

        List<String> waybills;
        AdapterView.OnItemClickListener itemClickListener;

        public MatchingWaybillAdapter(
                List<String> waybills, AdapterView.OnItemClickListener itemClickListener) {
            this.waybills = waybills;
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onBindViewHolder(
                @NonNull WaybillViewHolder holder, int position) {
            String waybill = matchingWaybills.get(position);
            holder.waybillNoText.setText(waybill);
        }

        @NonNull
        @Override
        public WaybillViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.waybill_list_item, parent, false);
            return new WaybillViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return matchingWaybills.size();
        }

        public class WaybillViewHolder
                extends RecyclerView.ViewHolder {

            TextView waybillNoText;

            public WaybillViewHolder(View view) {
                super(view);

                waybillNoText = (TextView) view.findViewById(R.id.waybill_no);
                view.setOnClickListener(v -> onItemClicked(view, v));
            }

            /**
             * Positions no longer in the adapter are ignored; the listener gets a null parent and
             * is expected to use only the position.
             */
            private void onItemClicked(View view, View v) {
                if (itemClickListener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Handle click event based on position
                        itemClickListener.onItemClick(
                                null,
                                view,
                                position,
                                getItemId()
                        );
                    }
                }
            }
        }
    }


}
