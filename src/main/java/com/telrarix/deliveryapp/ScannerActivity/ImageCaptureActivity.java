/*
 * Lets the user fill a fixed number of photo slots for one task, uploads each photo as soon as it
 * is picked, and submits the list of results back to the caller. onCreate reads the launch extras,
 * then builds one ImagePickerView per slot with view ids baseViewId+1 upward and an images list
 * holding one empty string per slot. Tapping a slot stores its id in selectedImageId and opens the
 * picker. onActivityResult passes the picked Uri to uploadImage, which posts a Base64 JPEG when
 * online or emits an onOfflineApiCall event to React Native when offline. The proceed button is
 * enabled only when every slot is filled, and onSubmitImages finishes the activity with a status
 * extra.
 */
package com.telrarix.deliveryapp.ScannerActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telrarix.deliveryapp.BarcodeScannerModule.BarcodeScannerModule;
import com.telrarix.deliveryapp.R;

import com.github.dhaval2404.imagepicker.ImagePicker;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import network.ApiClient;

import scanner.ImagePickerView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageCaptureActivity extends AppCompatActivity {
    private ApiClient apiClient;
    public Button proceedButton;

    public PopupWindow exitPopup;
    public View exitModalView;

    /**
     * Static, so it outlives a single instance; onDestroy clears it only when it still points at
     * this instance's view, and hideLoader null-checks it for that reason.
     */
    public static ProgressBar progressLoader;
    public View overlayView;
    /**
     * Offset for the generated slot view ids: slot i (counted from 1) gets id baseViewId + i, and
     * its list index is id - baseViewId - 1, e.g. id 1003 maps to index 2.
     */
    public Integer baseViewId = 1000;
    /**
     * Defaults to 4 but is overwritten by the numberOfImages extra whenever extras are present;
     * Bundle.getInt returns 0 when that key is absent.
     */
    public Integer maxImages = 4;


    /**
     * Slot labels taken by position; a slot with no matching entry shows "Enter Image".
     */
    public List<String> screenTexts;
    /**
     * One entry per slot: the empty string marks an unfilled slot, otherwise it holds the URL
     * returned by the upload endpoint or, when offline, the local Uri string.
     */
    public List<String> images;

    public String waybillNo;
    public String authToken;
    public String omsBroker;
    public String appVersion;

    public String imageUploadApiUrl;
    public String submitImagesApiUrl;

    public BigInteger runsheetId;
    public BigInteger taskId;
    public String trackingId;
    /**
     * View id of the slot most recently tapped; the upload callback reads it when it runs, so the
     * result goes to whichever slot this holds at that moment.
     */
    public Integer selectedImageId;

    /**
     * Returns true only when the connectivity service exists, reports an active network, and that
     * network is connected; any missing piece yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Counts the non-empty slots and enables the button only when the count equals maxImages, e.g.
     * with 4 slots and 3 filled, 3 != 4 keeps it disabled and gray.
     */
    public void updateSubmitButton() {
        boolean isEnabled = (images.stream().filter(o -> isNotEmpty(o)).collect(Collectors.toList())).size() == maxImages;
        proceedButton.setEnabled(isEnabled);
        if (isEnabled) {
            proceedButton.setBackground(getDrawable(R.drawable.rounded_background_blue_3));
            proceedButton.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            proceedButton.setBackground(getDrawable(R.drawable.rounded_background_gray));
            proceedButton.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }
    /**
     * Slot-filled test used by updateSubmitButton; any non-empty string counts as a filled slot.
     */
    private static boolean isNotEmpty(String obj) {
        return obj.length() > 0;
    }

    /**
     * Decodes the image behind the Uri through the content resolver, re-encodes it as JPEG and
     * returns it as a single-line Base64 string (NO_WRAP adds no line breaks); returns null when
     * the stream cannot be opened, read or decoded.
     */
    public static String encodeImageToBase64(Context context, Uri imageUri) {
        Bitmap bitmap = null;
        String base64String = null;

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(inputStream);
            if (inputStream != null) {
                inputStream.close();
            }

            // decodeStream returns null for data it cannot decode, which leaves base64String null.
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Lower quality shrinks the JPEG and so the Base64 string sent in the request
                // body.
                int quality = 40; // Adjust the quality level as per your requirement
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                base64String = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return base64String;
    }

    /**
     * Called from the OkHttp callback thread as well as the UI thread, so all view and list
     * changes are posted with runOnUiThread.
     */
    public void onUploadSuccess(Uri imageUri, String awsS3ImageUri) {
        Log.d("IMG_ACTIVITY", "uploadImageToS3Success: " + selectedImageId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImagePickerView imagePickerView = findViewById(selectedImageId);
                // Stores the returned URL at the slot's list index, shows the picked image,
                // reveals the close button, then re-checks whether every slot is filled.
                if (imagePickerView != null) {
                    // View ids start at baseViewId + 1, list indices at 0
                    images.set(selectedImageId - baseViewId - 1, awsS3ImageUri);
                    imagePickerView.setImage(imageUri);
                    imagePickerView.getCloseButton().setVisibility(View.VISIBLE);
                }
                updateSubmitButton();

                hideLoader();
            }
        });
    }

    /**
     * Only hides the loader; the slot keeps its previous image and list value, and no message is
     * shown.
     */
    public void onUploadFailure() {
        Log.d("IMG_ACTIVITY", "uploadImageToS3Failure: " + selectedImageId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoader();
            }
        });
    }


    /**
     * Shows the loader first; every path that reaches onUploadSuccess or onUploadFailure hides it
     * again. The online path sends {"type":"IMAGE","data":<base64>} with auth headers.
     */
    public void uploadImage(Uri imageUri) throws JSONException {
        showLoader();

        if (isNetworkAvailable(getApplicationContext())) {
            Log.d("IMG_ACTIVITY", "uploadImageToS3: Network is Available");
            String encodedImageUri = encodeImageToBase64(BarcodeScannerModule.reactContext, imageUri);

            JSONObject requestBody = new JSONObject();
            requestBody.put("type", "IMAGE");
            requestBody.put("data", encodedImageUri);
            String requestBodyJson = requestBody.toString();
            Log.d("IMG_ACTIVITY", "requestBodyJson: " + requestBodyJson);

            Map<String, String> postHeaders = new HashMap<>();
            postHeaders.put("Content-Type", "application/json");
            postHeaders.put("authtoken", authToken);
            postHeaders.put("omsBroker", omsBroker);

            Log.d("IMG_ACTIVITY", "encodedImageUri: " + encodedImageUri);

            apiClient.post(imageUploadApiUrl, requestBodyJson, postHeaders, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("IMG_ACTIVITY", "uploadImageToS3 onFailure" + e.getMessage());
                    onUploadFailure();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.e("IMG_ACTIVITY", "uploadImageToS3 onResponse" + response.toString());
                    // Success needs an HTTP 2xx, a non-empty JSON body, a status.code between 200
                    // and 299, and a response.responseUrl; a missing key throws JSONException and
                    // is treated as failure.
                    if (response.isSuccessful()) {
                        try {
                            String responseBody = response.body().string();
                            JSONObject parsedData = new JSONObject(responseBody);
                            Log.e("IMG_ACTIVITY", "uploadImageToS3 onResponse parsedData" + parsedData.toString());
                            if(parsedData.length() > 0) {
                                int statusCode = parsedData.getJSONObject("status").getInt("code");
                                String responseUrl = parsedData.getJSONObject("response").getString("responseUrl");
                                if (statusCode >= 200 && statusCode < 300) {
                                    onUploadSuccess(imageUri, responseUrl);
                                    Log.e("IMG_ACTIVITY", "uploadImageToS3 responseUrl" + responseUrl);
                                }  else {
                                    onUploadFailure();
                                }
                            } else {
                                onUploadFailure();
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            onUploadFailure();
                        }
                    } else {
                        // An unsuccessful response is closed explicitly because its body is never
                        // read; on the success path string() consumes and closes the body.
                        response.close();
                        onUploadFailure();
                    }
                }
            });

        } else {
            Log.d("IMG_ACTIVITY", "uploadImageToS3: Network is not available");

            // Offline, the Uri and taskId are emitted to the JavaScript side as an S3_UPLOAD
            // event, and the slot is marked filled with the local Uri string so the form can still
            // be completed.
            WritableMap map = Arguments.createMap();
            ReactContext reactContext = BarcodeScannerModule.getReactScannerModuleContext();
            if (reactContext != null) {
                map.putString("type", "S3_UPLOAD");
                map.putString("taskId", taskId.toString());
                map.putString("uri", imageUri.toString());

                Log.d("IMG_ACTIVITY", "uploadImageToS3: Calling onOfflineApiCall" + " map: " + map);

                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onOfflineApiCall", map);

                onUploadSuccess(imageUri, imageUri.toString());
            }
        }
    }

    /**
     * Returns the images list to the caller; the cast holds because every assignment to images in
     * this class creates an ArrayList.
     */
    public void onSubmitSuccess(Intent intent) {
        Log.e("IMG_ACTIVITY", "onSubmitSuccess");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoader();
                intent.putExtra("status", "SUCCESS");
                intent.putStringArrayListExtra("images", (ArrayList<String>) images);
                setResult(RESULT_OK, intent);
                finish(); // Closing ImageCaptureActivity
            }
        });
    }

    /**
     * Uses RESULT_OK like success, so the caller tells the outcomes apart only by the status
     * extra; RESULT_CANCELED is set only by the "Go Back" path.
     */
    public void onSubmitFailure(Intent intent) {
        Log.e("IMG_ACTIVITY", "onSubmitFailure");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoader();
                intent.putExtra("status", "FAILED");
                setResult(RESULT_OK, intent);
                finish(); // Closing ImageCaptureActivity
            }
        });
    }

    /**
     * Online, posts the task, tracking id and image list with formType IMAGE_UPLOAD; offline,
     * emits a FORM_SUBMIT event and reports success at once without waiting for any server.
     */
    public void onSubmitImages(Intent intent) throws JSONException {
        showLoader();

        if (isNetworkAvailable(getApplicationContext())) {
            Log.d("IMG_ACTIVITY", "onSubmitImages: Network is Available");

            // The endpoint takes arrays of task and tracking ids, so the single ids are wrapped in
            // one-element lists.
            ArrayList taskIds = new ArrayList<BigInteger>();
            ArrayList trackingIds = new ArrayList<String>();
            taskIds.add(taskId);
            trackingIds.add(trackingId);

            JSONObject requestBody = new JSONObject();
            requestBody.put("runsheetId", runsheetId);
            requestBody.put("taskId", new JSONArray(taskIds));
            requestBody.put("trackingId", new JSONArray(trackingIds));
            requestBody.put("formType", "IMAGE_UPLOAD");
            requestBody.put("images", new JSONArray(images));

            Map<String, String> postHeaders = new HashMap<>();
            postHeaders.put("Content-Type", "application/json");
            postHeaders.put("authtoken", authToken);
            postHeaders.put("omsBroker", omsBroker);
            // Adding remaining fields to jsonObject
            requestBody.put("appv", appVersion);
            requestBody.put("eventMode",  "ONLINE");
            // Instant needs API level 26, so on older devices the request is sent without
            // eventTime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                requestBody.put("eventTime", Instant.now().toEpochMilli());
            }
            String requestBodyJson = requestBody.toString();

            Log.d("IMG_ACTIVITY", "Calling submitImagesApiUrl " + submitImagesApiUrl);
            Log.d("IMG_ACTIVITY", "Calling requestBodyJson " + requestBodyJson);
            Log.d("IMG_ACTIVITY", "Calling postHeaders " + postHeaders.keySet());

            apiClient.post(submitImagesApiUrl, requestBodyJson, postHeaders, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("IMG_ACTIVITY", "onSubmitImages onFailure" + e.getMessage());
                    onSubmitFailure(intent);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.e("IMG_ACTIVITY", "onSubmitImages onResponse" + response.toString());
                    if (response.isSuccessful()) {
                        try {
                            String responseBody = response.body().string();
                            JSONObject parsedData = new JSONObject(responseBody);
                            Log.e("IMG_ACTIVITY", "onSubmitImages onResponse parsedData" + parsedData.toString());
                            // Same acceptance rule as the upload call, except no responseUrl is
                            // needed: non-empty body and status.code in 200..299.
                            if(parsedData.length() > 0) {
                                int statusCode = parsedData.getJSONObject("status").getInt("code");
                                if (statusCode >= 200 && statusCode < 300) {
                                    onSubmitSuccess(intent);
                                } else {
                                    onSubmitFailure(intent);
                                }
                            } else {
                                onSubmitFailure(intent);
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            onSubmitFailure(intent);
                        }
                    } else {
                        response.close();
                        onSubmitFailure(intent);
                    }
                }
            });

        } else {
            Log.d("IMG_ACTIVITY", "onSubmitImages: Network is not available");

            WritableMap map = Arguments.createMap();
            WritableArray mapImages = Arguments.createArray();
            // The bridge needs its own array type, so images is copied entry by entry, empty
            // strings included.
            if(images != null && !images.isEmpty()) {
                for (int i = 0; i < images.size(); i++) {
                    mapImages.pushString(images.get(i));
                }
            }

            map.putString("type", "FORM_SUBMIT");
            map.putString("taskId", taskId.toString());
            map.putString("trackingId", trackingId.toString());
            map.putArray("images", mapImages);

            Log.d("IMG_ACTIVITY", "uploadImageToS3: Calling onOfflineApiCall" + " map: " + map);

            BarcodeScannerModule.reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onOfflineApiCall", map);

            onSubmitSuccess(intent);
        }
    }

    /**
     * The overlay is made visible together with the spinner while a request is in flight.
     */
    public void showLoader() {
        progressLoader.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * progressLoader may already be null if onDestroy ran before a network callback arrived.
     */
    public void hideLoader() {
        if (progressLoader != null) {
            progressLoader.setVisibility(View.GONE);
        }
        overlayView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Only clears the shared static when it still holds this instance's view, so a loader set
        // by a newer instance is left intact.
        if (progressLoader == findViewById(R.id.progress_loader)) {
            progressLoader = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("IMG_ACTIVITY", "onActivityResult" + requestCode + " " + resultCode+ " " + intent);
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && intent != null) {
            Uri selectedImageUri = intent.getData();
            Log.d("IMG_ACTIVITY", "selectedImageUri" + selectedImageUri);
            if (selectedImageUri != null) {
                ReactApplicationContext reactContext = BarcodeScannerModule.getReactScannerModuleContext();
                if (reactContext != null) {
                    WritableMap map = Arguments.createMap();
                    map.putString("waybill", waybillNo);
                    map.putString("URI", selectedImageUri.toString());
                    Log.d("IMG_ACTIVITY", "Calling onImageUpload" + map.toString());
                    Log.d("IMG_ACTIVITY", "Calling reactContext" + reactContext);

                    try {
                        uploadImage(selectedImageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("IMG_ACTIVITY", "onActivityResult caught excpetion" + e.getMessage());
                    }
                }
            }
        } else {
            // Also reached when the user cancels the picker, since that gives a result other than
            // RESULT_OK.
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("IMG_ACTIVITY", "Inside onBackPressed");
        if (exitPopup != null && exitPopup.isShowing()) {
            exitPopup.dismiss();
            overlayView.setVisibility(View.GONE);
        }

        exitModalView = LayoutInflater.from(this).inflate(R.layout.exit_confirmation_modal, null);
        TextView cancelButton = exitModalView.findViewById(R.id.cancel_button);
        TextView goBackButton = exitModalView.findViewById(R.id.go_back_button);

        //cancel button in the modal is clicked
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitPopup != null && exitPopup.isShowing()) {
                    exitPopup.dismiss();
                    overlayView.setVisibility(View.GONE);
                }
            }
        });
        //goBack button in the modal is clicked
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle "Go Back" button click
                if (exitPopup != null && exitPopup.isShowing()) {
                    exitPopup.dismiss();
                    overlayView.setVisibility(View.GONE);
                }
                // Discards the collected images and finishes with RESULT_CANCELED, so the caller
                // gets no image list.
                images = new ArrayList<>();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // The value is read in pixels from the dimension resource, whatever its name suggests.
        int marginInDp = getResources().getDimensionPixelSize(R.dimen.exit_confirmation_modal_popup_margin);
        layoutParams.setMargins(marginInDp, marginInDp, marginInDp, marginInDp);

        exitModalView.setLayoutParams(layoutParams);

        // Create a transparent background drawable
        ColorDrawable transparentBackground = new ColorDrawable(Color.TRANSPARENT);

        // Create and configure the PopupWindow

        exitPopup = new PopupWindow(
                exitModalView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                false
        );

        exitPopup.setBackgroundDrawable(transparentBackground);
        exitPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        exitPopup.setOutsideTouchable(false);
        exitPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // The overlay sits behind the popup and is hidden again by either modal button.
        overlayView.setVisibility(View.VISIBLE);

        exitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Log a message when the PopupWindow is dismissed
                Log.d("IMG_ACTIVITY", "PopupWindow: dismissed");
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_capture);

        Toolbar toolbar = findViewById(R.id.image_capture_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        overlayView = findViewById(R.id.overlay_view);
        overlayView.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        Log.d("IMG_ACTIVITY", "extras: " + extras);
        if (extras != null) {
            waybillNo = extras.getString("waybillNo");
            authToken = extras.getString("authtoken");
            omsBroker = extras.getString("omsBroker");
            appVersion = extras.getString("appv");

            imageUploadApiUrl = extras.getString("imageUploadApiUrl");
            submitImagesApiUrl = extras.getString("submitImagesApiUrl");

            screenTexts = extras.getStringArrayList("imageCaptureScreenText");
            maxImages = extras.getInt("numberOfImages");

            // Both ids arrive as decimal strings; a non-numeric value makes BigInteger throw
            // NumberFormatException and onCreate fails.
            runsheetId = new BigInteger(extras.getString("runsheetId"));
            taskId = new BigInteger(extras.getString("taskId"));
            trackingId = extras.getString("trackingId");

        }
        // Show only the last 8 characters of long waybill numbers
        String finalWaybillNo = waybillNo.length() > 8 ? "xxx" + waybillNo.substring(waybillNo.length() - 8) : waybillNo;
        // Example: waybill "AB1234567890" has 12 characters, so the title shows "xxx34567890"; a
        // waybill of 8 characters or fewer is shown as is.
        actionBar.setTitle("Upload photos - " + finalWaybillNo);  // Set the title of the Toolbar


        apiClient = new ApiClient();

        // Pre-filling one empty string per slot lets callbacks use set(index) directly and makes
        // the filled count start at 0.
        images = new ArrayList<>(Collections.nCopies(maxImages, ""));

        progressLoader = findViewById(R.id.progress_loader);

        ConstraintLayout constraintLayout = findViewById(R.id.image_picker_container);

        for (int i = 1; i <= maxImages ; i++) {
            // Captured as final so each slot's listeners keep their own id after the loop moves
            // on.
            final int viewId = baseViewId + i;

            ImagePickerView imagePickerView = new ImagePickerView(this);
            imagePickerView.setId(viewId);
            imagePickerView.setLabel((screenTexts.size() >= i) ? screenTexts.get(i - 1) : "Enter Image");


            imagePickerView.setImage(R.drawable.image_picker_bg);

            // Records which slot is being filled before launching the picker; the picked image
            // comes back through onActivityResult. The crop, compress and size calls are limits
            // passed to the picker library.
            imagePickerView.setImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedImageId = viewId;
                    // Launch the image picker
                    ImagePicker.with(ImageCaptureActivity.this)
                            .crop()
                            .compress(1024)
                            .maxResultSize(620, 620)
                            .start();
                }
            });

            // Set close button click listener
            imagePickerView.setCloseButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the slot's list entry back to empty, restores the placeholder, hides
                    // the close button, and re-evaluates the proceed button, which disables it.
                    selectedImageId = viewId;
                    ImagePickerView imagePickerView = findViewById(selectedImageId);
                    if (imagePickerView != null) {
                        images.set(selectedImageId - baseViewId - 1, "");
                        imagePickerView.setImage(R.drawable.image_picker_bg);
                        imagePickerView.closeButton.setVisibility(View.GONE);
                    }
                    updateSubmitButton();
                }
            });

            constraintLayout.addView(imagePickerView);

            // Define constraints for each child view
            ConstraintSet constraintSet = new ConstraintSet();
            // Cloning the layout's current constraints each pass keeps the constraints applied to
            // earlier slots when applyTo runs again.
            constraintSet.clone(constraintLayout);

            constraintSet.connect(imagePickerView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(imagePickerView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            // The first slot has no top constraint; each later slot is anchored 32 pixels below
            // the slot whose id is one lower, giving a vertical stack.
            if (i > 1) {
                constraintSet.connect(imagePickerView.getId(), ConstraintSet.TOP, findViewById(baseViewId + i - 1).getId(), ConstraintSet.BOTTOM, 32);
            }

            // Apply constraints to the child view
            constraintSet.applyTo(constraintLayout);
        }

        // Find the button with ID proceed_button
        proceedButton = findViewById(R.id.proceed_button);

        // Each press starts a fresh empty Intent that the submit callbacks fill with status and
        // images; a JSONException from building the body is rethrown unchecked.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                Log.d("IMG_ACTIVITY", "Exiting child: Printing parentDatawaybillNoGG");

                try {
                    onSubmitImages(intent);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Handle the back button click event
            onBackPressed(); // Call the onBackPressed() method of the activity
        }
        return true;
    }
}
