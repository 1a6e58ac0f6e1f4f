package com.telrarix.deliveryapp.BarcodeScannerModule;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import common.ActivityHolder;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.telrarix.deliveryapp.ScannerActivity.ScanActivity;

import scanner.DeliveryRecord;
import scanner.ScanItem;
import scanner.ScanSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A React Native module that manages barcode scanning operations using a scanner activity.
 * This module handles the initialization of scan requests, processes the barcode results, and manages
 * the communication between the React Native JS side and the native Android implementation.
 * The module supports both camera-based scanning and keyboard entry.
 */
public class BarcodeScannerModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Shared by both launch methods and the check in onActivityResult. Results from activities
     * started with other codes are not handled here.
     */
    private static final int SCAN_ACTIVITY_REQUEST_CODE = 120;


    // React Native context used for handling module interaction with JS layer
    public static ReactApplicationContext reactContext;

    //Promise to resolve the result of the scan operation
    private Promise resultPromise = null;

    // Callback cleared once a scan result has been delivered
    public static Callback reactScanCallback;


    /**
     * Constructor that initializes the module with the React Native context.
     * It also attaches this module as an ActivityEventListener to handle activity results.
     *
     * @param reactContext The React Native application context.
     */
    public BarcodeScannerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Static and overwritten by each new instance, so the most recently constructed module's
        // context is the one returned.
        BarcodeScannerModule.reactContext = reactContext;
        // Without this registration onActivityResult is never called and scan promises never
        // settle.
        reactContext.addActivityEventListener(this);
    }

    /**
     * Retrieves the React Native application context.
     *
     * @return The {@link ReactApplicationContext} instance.
     */
    public static ReactApplicationContext getReactScannerModuleContext() {
        return reactContext;
    }


    /**
     * Required by ActivityEventListener. This module does not use new intents.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Handles the activity result from the barcode scanner activity.
     * If the scan was successful, it retrieves the scanned data and resolves the promise with the data.
     * If not, it resolves the promise with an error message.
     *
     * @param activity    The activity that was launched.
     * @param requestCode The code that was used to start the activity.
     * @param resultCode  The result code from the activity.
     * @param data        The intent containing the result data.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only one scan is tracked at a time. Starting another scan before a result arrives
        // replaces the stored promise, so only the latest one is resolved. Results with other
        // request codes, or arriving when no promise is stored, are ignored.
        if (requestCode == SCAN_ACTIVITY_REQUEST_CODE && resultPromise != null) {
            WritableMap result = Arguments.createMap();
            // Always present so JS can tell RESULT_OK (-1) from RESULT_CANCELED (0).
            result.putInt("resultCode", resultCode);

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Pass the "cameraPermissionNotGiven" flag through to the result map
                    Boolean cameraPermissionNotGiven = data.getBooleanExtra("cameraPermissionNotGiven", false);
                    result.putBoolean("cameraPermissionNotGiven", cameraPermissionNotGiven);
                    // When the flag is true, the result carries no waybill arrays.
                    if (!cameraPermissionNotGiven) {
                        // If camera permission is given, proceed with scanned data
                        Log.d("SCAN_ACTIVITY", "cameraPermissionNotGiven " + cameraPermissionNotGiven);

                        List<String> waybillList = data.getStringArrayListExtra("waybillList");
                        List<String> scannedWaybillList = data.getStringArrayListExtra("scannedWaybillList");

                        Log.d("SCAN_ACTIVITY", "waybillList:  " + waybillList);

                        WritableArray waybillArray = Arguments.createArray();
                        WritableArray scannedWaybillArray = Arguments.createArray();

                        // scannedWaybillList is copied only when waybillList is non-empty. It is
                        // then always present, as an empty array when nothing was scanned.
                        if (waybillList != null && !waybillList.isEmpty()) {
                            // Convert scanned data to JS array
                            for (int i = 0; i < waybillList.size(); i++) {
                                waybillArray.pushString(waybillList.get(i));
                            }

                            if (scannedWaybillList != null && !scannedWaybillList.isEmpty()) {
                                // Convert scanned data to JS array
                                for (int i = 0; i < scannedWaybillList.size(); i++) {
                                    scannedWaybillArray.pushString(scannedWaybillList.get(i));
                                }
                            }

                            result.putArray("waybillList", waybillArray);
                            result.putArray("scannedWaybillList", scannedWaybillArray);
                        } else {
                            // Set when waybillList is absent or empty. scannedWaybillList is not
                            // read in that case.
                            result.putString("error", "NO_SCANNED_DATA");
                        }
                    }
                } else {
                    result.putString("error", "NO_SCANNED_DATA");
                }
            } else {
                // Also reached when the user backs out, since that returns RESULT_CANCELED.
                result.putString("error", "RESULT_NOT_OK");
            }

            resultPromise.resolve(result);
            // Cleared right after resolving, so a later result with the same request code cannot
            // settle an already-settled promise.
            resultPromise = null;
            reactScanCallback = null;
        }
    }

    /**
     * Method exposed to JavaScript via React Native, which initiates a barcode scan.
     * It accepts a list of pending waybills and scanned waybills to process the scanning logic.
     *
     * @param title The title to display in the barcode scanning UI.
     * @param subtitle The subtitle to display in the barcode scanning UI.
     * @param totalPendingCount The total number of pending waybills to be scanned.
     * @param pendingData A list of pending waybills that need to be scanned.
     * @param scannedData A list of waybills that have already been scanned.
     * @param recentData A list of cancelled waybills.
     * @param promise The promise that resolves with the scan results.
     */
    @ReactMethod
    public void scanBarcode(String title,String subtitle,String totalPendingCount,
                            ReadableArray pendingData,ReadableArray scannedData,ReadableArray recentData, Promise promise) {
        // Null when no activity is attached to the React context, for example while the app is in
        // the background.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject("ACTIVITY_NULL", "Activity is null");
            return;
        }

        try {
            Intent intent = new Intent(currentActivity, ScanActivity.class);
            // Rejects before any extra is added. scannedData and recentData may be null and are
            // then simply left out.
            if (pendingData == null) {
                promise.reject("NO DATA", "NO DATA to Scan");
                return;
            }
            try {
                // Defaults are used when JS passes null: "Scan Your Shipments" for the title and
                // "0" for the count.
                intent.putExtra("title", title != null ? title : "Scan Your Shipments");
                intent.putExtra("totalPendingCount", totalPendingCount != null ? totalPendingCount : "0");
                intent.putExtra("subtitle", subtitle != null ? subtitle : "-/-");

                // toArrayList turns JS values into String, Double, HashMap or ArrayList, so the
                // resulting ArrayList can travel as a Serializable extra.
                intent.putExtra("pendingList", pendingData.toArrayList());
                Log.d(getName(), "The Scan  pendingList " + pendingData.toArrayList());
                if(scannedData != null) {
                    intent.putExtra("scannedList", scannedData.toArrayList());
                    Log.d(getName(), "The Scan  scannedList " + scannedData.toArrayList());
                }
                if(recentData != null) {
                    intent.putExtra("cancelledList", recentData.toArrayList());
                    Log.d(getName(), "The Scan  cancelledList " + recentData.toArrayList());
                }

                // The scan screen reads its lists and settings from these two extras, as
                // scanDualCode sends them.
                List<ScanItem> items = new ArrayList<>();
                for (String waybill : stringList(pendingData)) {
                    ScanItem item = new ScanItem();
                    item.setHint(waybill);
                    items.add(item);
                }
                ScanSettings scanSettings = new ScanSettings();
                scanSettings.setItems(items);
                scanSettings.setScannedCodes(stringList(scannedData));
                scanSettings.setRecentCodes(stringList(recentData));
                scanSettings.setPendingCodes(new ArrayList<>());
                intent.putExtra("WaybillDataModel", scanSettings);
                intent.putExtra("Metadata", new DeliveryRecord());

            } catch (Exception e) {
                promise.reject("CLASS_NOT_FOUND", "Activity class not found");
                return;
            }

            // Stored only after the intent is fully built, so the early rejections above leave no
            // pending promise behind.
            this.resultPromise = promise;
            currentActivity.startActivityForResult(intent, SCAN_ACTIVITY_REQUEST_CODE);

        } catch (Exception e) {
            promise.reject("CLASS_NOT_FOUND", "Activity class not found");
        }
    }

    private static List<String> stringList(ReadableArray array) {
        List<String> list = new ArrayList<>();
        for (int index = 0; array != null && index < array.size(); index++) {
            list.add(array.getString(index));
        }
        return list;
    }

    /**
     * Method to initiate the barcode/waybill scanning process.
     * This method accepts a list of pending waybills and initiates the scanning process.
     * It resolves the promise with the result of the scanning operation.
     *
     * @param title             The title to display in the barcode scanning UI.
     * @param subtitle          The subtitle to display in the barcode scanning UI.
     * @param totalPendingCount The total number of pending waybills still to be scanned.
     * @param data              A {@link ReadableMap} containing the data required for the scanning process (pending, scanned, cancelled, etc.).
     * @param metaData          A {@link ReadableMap} containing metadata such as user token, api urls for image upload, screen texts etc
     * @param promise           A {@link Promise} that is resolved once the scanning process completes.
     */
    @ReactMethod
    public void scanDualCode(String title, String subtitle, String totalPendingCount, ReadableMap data, ReadableMap metaData, Promise promise) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject("ACTIVITY_NULL", "Activity is null");
            return;
        }

        try {
            Intent intent = new Intent(currentActivity, ScanActivity.class);
            if (data == null) {
                promise.reject("NO DATA", "NO DATA to Scan");
                return;
            }
            try {
                intent.putExtra("title", title != null ? title : "Scan Your Shipments");
                intent.putExtra("totalPendingCount", totalPendingCount != null ? totalPendingCount : "0");
                intent.putExtra("subtitle", subtitle != null ? subtitle : "-/-");
                Log.d(getName(), "HERE");
                Log.d(getName(), "pendingListMapData");

                ReadableArray pendingListMapData = data.getArray("pendingListData");
                ReadableArray scannedListMapData = data.getArray("scannedListData");
                ReadableArray recentListMapData = data.getArray("cancelledListData");

                ReadableArray markedCancelledListMapData = data.getArray("markedCancelListData");

                List<ScanItem> pendingData = new ArrayList<>();
                List<String> scannedData = new ArrayList<>();
                List<String> recentData = new ArrayList<>();
                List<String> pendingCodes = new ArrayList<>();

                // The scanned, cancelled and marked-cancel lists are read only when
                // pendingListData is present. Otherwise all four lists are sent empty.
                if(pendingListMapData!= null) {
                    Log.d(getName(), "pendingListMapData not null"+ pendingListMapData);
                    for (int index = 0; index < pendingListMapData.size(); index++) {
                        Log.d(getName(), "pendingListMapData iter/total "+ index + pendingListMapData.size());

                        ReadableMap indexData = pendingListMapData.getMap(index);
                        Log.d(getName(), "indexData "+ indexData);

                        ScanItem itemData = new ScanItem();
                        Log.d(getName(), "itemData "+ itemData);

                        // taskId and trackingId become null when absent, while waybillNo and pktID
                        // become empty strings.
                        itemData.setLabel(indexData.hasKey("taskId") ? indexData.getString("taskId") : null);
                        Log.d(getName(), "itemData 1.1"+ itemData);

                        itemData.setValue(indexData.hasKey("trackingId") ? indexData.getString("trackingId") : null);
                        Log.d(getName(), "itemData 1.2"+ itemData);

                        itemData.setHint(indexData.hasKey("waybillNo") ? indexData.getString("waybillNo") : "");
                        Log.d(getName(), "itemData 1.3"+ itemData);

                        itemData.setDetail(indexData.hasKey("pktID") ? indexData.getString("pktID") : "");
                        Log.d(getName(), "itemData 3.1"+ itemData);

                        // A missing pktScanCount counts as 0 and a missing imgReqd as false.
                        itemData.setCount(indexData.hasKey("pktScanCount") ? indexData.getInt("pktScanCount") : 0);
                        Log.d(getName(), "itemData 4.1"+ itemData);

                        itemData.setSelected(indexData.hasKey("imgReqd") ? indexData.getBoolean("imgReqd") : false);
                        Log.d(getName(), "itemData 5" + itemData);

                        pendingData.add(itemData);
                        Log.d(getName(), "added"+itemData);
                    }
                    Log.d(getName(), "pendingData "+pendingData);

                    if(scannedListMapData!= null) {
                        for (int index = 0; index < scannedListMapData.size(); index++) {
                            scannedData.add(scannedListMapData.getString(index));
                        }
                    }
                    Log.d(getName(), "scannedData "+scannedData);

                    if(recentListMapData!= null) {
                        for (int index = 0; index < recentListMapData.size(); index++) {
                            recentData.add(recentListMapData.getString(index));
                        }
                    }
                    Log.d(getName(), "cancelledData "+recentData);
                    if(markedCancelledListMapData!= null) {
                        for (int index = 0; index < markedCancelledListMapData.size(); index++) {
                            // Codes from markedCancelListData are passed on as the pending codes
                            // of ScanSettings.
                            pendingCodes.add(markedCancelledListMapData.getString(index));
                        }
                    }
                }

                ScanSettings scanSettings = new ScanSettings();

                // Each JS key is stored under the setter on its line, not a setter of the same
                // name, for example barcodeReader sets camera, and keyboardDigits sets max length.
                // An absent key gets the default shown.
                scanSettings.setRequireSignature(data.hasKey("singleScanFlow") ? data.getBoolean("singleScanFlow") : false);

                scanSettings.setItems(pendingData);
                scanSettings.setScannedCodes(scannedData);
                scanSettings.setRecentCodes(recentData);
                scanSettings.setPendingCodes(pendingCodes);

                scanSettings.setCameraEnabled(data.hasKey("barcodeReader") ? data.getBoolean("barcodeReader") : false);
                // Both this and packetScanRetryCount below fall back to 3 when their key is
                // missing.
                scanSettings.setMaxLength(data.hasKey("keyboardDigits") ? data.getInt("keyboardDigits") : 3); 
                scanSettings.setKeyboardEnabled(data.hasKey("keyboardDigitsInput") ? data.getBoolean("keyboardDigitsInput") : false);
                scanSettings.setHddEnabled(data.hasKey("keyboardInput") ? data.getBoolean("keyboardInput") : false); 
                scanSettings.setHint(data.hasKey("keyboardInputLabel") ? data.getString("keyboardInputLabel") : "Enter Waybill no.");
                scanSettings.setAutoFocus(data.hasKey("hddScanner") ? data.getBoolean("hddScanner") : false);
                scanSettings.setErrorMessage(data.hasKey("type") ? data.getString("type") : "PICKUP");
                scanSettings.setMinLength(data.hasKey("packetScanRetryCount") ? data.getInt("packetScanRetryCount") : 3); 
                // Unlike the other flags, this one and the next default to true when the key is
                // absent.
                scanSettings.setFlashEnabled(data.hasKey("packetScanCancelAllowed") ? data.getBoolean("packetScanCancelAllowed") : true);
                scanSettings.setVibrate(data.hasKey("packetScanCompleteAllowed") ? data.getBoolean("packetScanCompleteAllowed") : true);

                // A value of 0, the default, means no screen texts are built and the metadata
                // check below never rejects.
                int imageCaptureCount = data.hasKey("imageCaptureCount") ? data.getInt("imageCaptureCount") : 0; // Check if "imageCaptureCount" exists

                scanSettings.setBatchSize(imageCaptureCount);
                ReadableArray imageScreenTextArray = data.getArray("imageCaptureScreenText");

                // Screen texts for the image capture steps
                List<String> blockedCodes = new ArrayList<>();

                // With texts given, the list length follows the text array rather than
                // imageCaptureCount. For example, a count of 3 with texts ["Front", ""] gives
                // ["Front", "Select Image 2 :"]. With a count of 2 and no texts, it gives ["Select
                // Image 1 :", "Select Image 2 :"].
                if (imageCaptureCount > 0) {
                    if (imageScreenTextArray != null && imageScreenTextArray.size() > 0) {
                        for (int index = 0; index < imageScreenTextArray.size(); index++) {
                            String screenText = imageScreenTextArray.getString(index);
                            if (screenText == null || screenText.length() == 0) {
                                screenText = "Select Image " + (index + 1) + " :";  // Default text
                            }
                            blockedCodes.add(screenText);
                        }
                    } else {
                        for (int index = 1; index <= imageCaptureCount; index++) {
                            blockedCodes.add("Select Image " + index + " :");  // Default text
                        }
                    }
                }
                scanSettings.setBlockedCodes(blockedCodes);

                Log.d(getName(), "WaybillDataViewModel waybillDataViewModel" + scanSettings);

                // Sent with its default field values when metaData is null.
                DeliveryRecord metadata = new DeliveryRecord();
                if (metaData != null) {
                    // Use "syncAPICall" when present, otherwise not synced
                    boolean appStateSynced = false;
                    // An absent syncAPICall is treated as not synced.
                    if (metaData.hasKey("syncAPICall")) {
                        appStateSynced = metaData.getBoolean("syncAPICall");
                    }

                    metadata.setSynced(appStateSynced);
                    // authtoken is stored through setWaybillNumber, imageUploadApiUrl through
                    // setRemarks and submitImagesApiUrl through setPhone. The image-capture check
                    // below tests exactly these three getters, so moving a key to another setter
                    // changes what that check requires.
                    metadata.setWaybillNumber(metaData.hasKey("authtoken") ? metaData.getString("authtoken") : null);
                    metadata.setDestination(metaData.hasKey("omsBroker") ? metaData.getString("omsBroker") : null);
                    metadata.setStatus(metaData.hasKey("appv") ? metaData.getString("appv") : null);
                    metadata.setOrigin(metaData.hasKey("runsheetId") ? metaData.getString("runsheetId") : null);
                    metadata.setRemarks(metaData.hasKey("imageUploadApiUrl") ? metaData.getString("imageUploadApiUrl") : null);
                    metadata.setPhone(metaData.hasKey("submitImagesApiUrl") ? metaData.getString("submitImagesApiUrl") : null);
                    metadata.setCustomerName(metaData.hasKey("scannerCountLabel") ? metaData.getString("scannerCountLabel") : "Scanned Orders");
                    metadata.setAddress(metaData.hasKey("scannerTitle") ? metaData.getString("scannerTitle") : "Please Scan Waybill");
                    metadata.setSignature(metaData.hasKey("useKeyboardText") ? metaData.getString("useKeyboardText") : "Facing problem with scanner? Use Keyboard");
                    metadata.setVerified(metaData.hasKey("caseSensitive") ? metaData.getBoolean("caseSensitive") : false);

                    // Validation for imageCaptureCount
                    if (imageCaptureCount > 0 && (metadata.getWaybillNumber() == null || metadata.getRemarks() == null || metadata.getPhone() == null)) {
                        // Rejects before resultPromise is set and before the activity starts. This
                        // check only runs when metaData is non-null; with null metaData, a default
                        // DeliveryRecord is sent even if imageCaptureCount is above zero.
                        promise.reject("MISSING_METADATA", "Essential Metadata missing for image capture flow");
                        return;
                    }
                }


                // ScanSettings and DeliveryRecord must stay Serializable or Parcelable for these
                // putExtra calls to compile.
                intent.putExtra("WaybillDataModel", scanSettings);
                intent.putExtra("Metadata", metadata);
            } catch (Exception e) {
                e.printStackTrace();

                String errorMessage = "Activity class not found :: " + e.getMessage(); // Reject the promise with the error message

                promise.reject("CLASS_NOT_FOUND", errorMessage);
                return;
            }
            try{
                // Stored before launching so that onActivityResult can find it when the scan
                // activity returns.
                this.resultPromise = promise;
                currentActivity.startActivityForResult(intent, SCAN_ACTIVITY_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
                promise.reject("CLASS_NOT_FOUND", e.getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("CLASS_NOT_FOUND", e.getMessage());
        }
    }
    /**
     * Method called from React to pass a waybill status update to the open scan activity.
     *
     * @param waybillNumber   The waybill whose status is updated.
     * @param updatedData The new waybill status data.
     */
    @ReactMethod
    public void updateWayBillStatus(String waybillNumber, ReadableMap updatedData) {
        try {
            // Updates only reach a ScanActivity returned by ActivityHolder. Otherwise the call
            // does nothing, and JS gets no reply either way.
            Activity currentActivity = ActivityHolder.getActivity();
            if (currentActivity != null) {
                Log.d(this.getName(), "SCAN_ACTIVITY Inside updateTextView sss:" + currentActivity.getClass().getSimpleName());
                // Check if the current activity is an instance of ScanActivity
                if (currentActivity instanceof com.telrarix.deliveryapp.ScannerActivity.ScanActivity) {

                    Log.d(this.getName(), "SCAN_ACTIVITY Inside updateWayBillStatus Instance:");


                    // A missing status or message becomes an empty string, and missing flags
                    // become false.
                    String status = updatedData.hasKey("status") ? updatedData.getString("status") : "";
                    String message = updatedData.hasKey("message") ? updatedData.getString("message") : "";
                    Boolean isPacketScan = updatedData.hasKey("isPacketScan") ? updatedData.getBoolean("isPacketScan") : false;
                    Boolean packetSkipped = updatedData.hasKey("packetSkipped") ? updatedData.getBoolean("packetSkipped") : false;

                    ((ScanActivity) currentActivity).updateWaybillStatus(waybillNumber, status, isPacketScan, packetSkipped, message);
                }
            }
        }catch (Exception e) {
            // Errors are only printed. This method has no promise or callback to report them to
            // JS.
            e.printStackTrace();
        }
    }


    /**
     * Returns the name of the module, which is used to identify it in the React Native environment.
     *
     * @return The name of the module.
     */
    @Override
    public String getName() {
        // JS looks up this module by this name, so renaming it breaks every JS caller.
        return "BarcodeScanner";
    }
}
