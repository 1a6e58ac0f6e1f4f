/*
 * Shows a full-screen overlay drawn over other apps, picked by the static action and payload, and
 * forwards the user's choice back to the app. setAction and setPayload must be called before the
 * service starts, because onCreate reads both and calls handleAction to choose one of four overlay
 * builders. Each builder inflates a layout, usually starts a sound and vibration alert, wires tap
 * handlers and adds the view through the WindowManager. Each handler either closes the overlay
 * (stopOverlay releases the alert and calls stopSelf, then onDestroy removes the view) or calls
 * sendActionToApp, which opens the app, starts ServiceHandler with the payload and action-specific
 * extras, and then closes. onStartCommand runs after onCreate and only promotes the service to the
 * foreground with a notification.
 */
package com.telrarix.deliveryapp.drawOverlay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import helpers.ActivityTracker;
import helpers.VibrationHelper;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.telrarix.deliveryapp.MainActivity;
import com.telrarix.deliveryapp.OrderTask.OrderTaskService;
import com.telrarix.deliveryapp.R;
import com.telrarix.deliveryapp.circulartimerview.CircularTimerView;
import com.telrarix.deliveryapp.swipebutton.SwipeButton;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import swipe.OnActiveListener;
import timer.TimerCallback;
import timer.TimerUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overlay controls use their own anonymous listeners; the class-level onClick below only logs
 * the clicked view's id.
 */
public class FloatingWidgetService extends Service implements View.OnClickListener {

    private WindowManager wm;
    /**
     * Static, so it is shared by every instance and outlives the service. It is read when the
     * overlay is built and read again when a control is tapped, so a payload set in between
     * changes what gets forwarded.
     */
    private static ReadableMap payload;
    /**
     * Static; selects the overlay in handleAction, the alert sound in setupAlertSound and the
     * extras in sendActionToApp. A null value makes the service stop as soon as it is created.
     */
    private static String action;
    private VibrationHelper vibrator;
    /**
     * Created by setupAlertSound, started by startAlert and released and nulled by releaseAlert.
     * It stays null for actions with no sound.
     */
    private MediaPlayer mediaPlayer;
    private final boolean overlayEnabled = true;
    private final boolean debugMode = false;
    /**
     * Updated on each tick of the order overlay's countdown, rounded up to whole seconds, and sent
     * as timeLeft when an order-accept result is forwarded.
     */
    private int secondsLeft = 0;
    /**
     * The one view this service adds to the window manager; onDestroy removes it only if it was
     * attached.
     */
    private View overlayView;
    /**
     * Filled by updateScreenSize in onCreate and again on every configuration change.
     */
    private final Point screenSize = new Point();
    /**
     * Removed from the window manager in onDestroy whenever it is non-null.
     */
    private View extraView;
    private NotificationManager notificationManager;
    /**
     * Passed together with vibrateRepeatIndex to the vibration helper each time an alert starts.
     */
    private final long[] vibratePattern = { 0, 1000, 1000 };
    /**
     * Set by setupAlertSound, so that call has to come before startAlert for the index to match
     * the chosen sound: 0 for order-accept and -1 for the food and dynamic actions.
     */
    private int vibrateRepeatIndex = -1;
    private final boolean dismissOnTouch = true;
    private final boolean showOnLockScreen = true;

    /**
     * Log tag used by every log call in this class.
     */
    public String getTag() {
        return "FloatingWidgetService";
    }

    /**
     * Returns null because the service is only ever started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Chooses the raw sound and vibration repeat index for an action. For example, "order-accept"
     * gives index 0 and the delivery alert, while "FOOD_DELAY" gives index -1 and the food-ready
     * sound. An unknown action leaves both fields unchanged. MediaPlayer.create returns null when
     * it fails, and startAlert then skips the alert; any exception here is swallowed.
     */
    public void setupAlertSound(String action){
        try{
            switch (action){
                case "order-accept": {
                    vibrateRepeatIndex = 0;
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.superapp_delivery_alert_1);
                    break;
                }
                case "KITCHEN-READY":
                case "FOOD_DELAY":
                case "FOOD_MAYBE": {
                    vibrateRepeatIndex = -1;
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.food_ready);
                    break;
                }
                case "DYNAMIC_OVERLAY_ACTION": {
                    vibrateRepeatIndex = -1;
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.overlay);
                    break;
                }
                default:
                    break;
            }
        }catch (Exception e){

        }
    }
    /**
     * Stops the player if it is playing, then resets, releases and nulls it, so a second call
     * skips the player. It also stops the vibrator. It runs from both stopOverlay and onDestroy,
     * so a normal close reaches it twice.
     */
    private void releaseAlert() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (vibrator != null) vibrator.stop();
        }
        catch (Exception e) {
            Log.e(getTag(), String.valueOf(e));
        }
    }

    /**
     * Builds an overlay whose text comes from a JSON string in the payload's "overlayPN" key,
     * nested under "overlayData". For example,
     * {"overlayData":{"type":"KITCHEN-READY","openApp":true}} notifies the order task, plays the
     * food-ready sound and makes every content tap forward to the app. Missing fields keep the
     * layout's default text and image.
     */
    private void showDynamicOverlay() {
        try{

            Log.d(getTag(), "addDynamicOverlayWidgetView "+ action);
            WindowManager.LayoutParams params = createLayoutParams();
            // Fills the screen vertically, the same as the other overlays.
            params.gravity = Gravity.FILL_VERTICAL;
            overlayView = View.inflate(getApplicationContext(), R.layout.overlay_food_ready_pn, null);

            ImageView logoView = overlayView.findViewById(R.id.logoView);
            ImageView foodReadyIcon = overlayView.findViewById(R.id.foodReady);
            TextView titleFood = overlayView.findViewById(R.id.titleFood);
            TextView foodText = overlayView.findViewById(R.id.foodText);
            Button button_stop = overlayView.findViewById(R.id.button_stop);

            // The launcher icon is redrawn with rounded corners before it is shown.
            logoView.setImageBitmap(createRoundedIcon());

            // Stays false unless overlayData holds a true "openApp" value; that decides whether
            // content taps close the overlay or open the app.
            Boolean openApp = false;
            // A missing or empty overlayPN stops the service before any alert starts or any view
            // is added.
            if(payload ==null || !payload.hasKey("overlayPN") || payload.getString("overlayPN").isEmpty()) {
                stopOverlay();
                return;
            }

            String overlayResponse = payload.getString("overlayPN");
            Log.e(getTag(), "overlayResponse "+overlayResponse);
            JSONObject json = null;
            // Starts as an empty object, so a response without overlayData still passes the null
            // check below and only shows the layout defaults.
            JSONObject overlayData = new JSONObject(); // Initialize
            try {
                json = new JSONObject(overlayResponse);
                Log.d(getTag(), "overlayResponse json"+ json);
                if (json.has("overlayData") && !json.isNull("overlayData")) {
                    overlayData = json.getJSONObject("overlayData"); // Retrieve the nested JSON object
                    Log.d(getTag(), "overlayData "+ overlayData);
                }

                if(overlayData ==null) {
                    stopOverlay();
                    return;
                }

                // A kitchen-ready overlay only changes the alert sound; opening the app depends on "openApp"
                Boolean kitchenReady = false;
                // Only a "KITCHEN-READY" type changes behaviour here; any other type keeps the
                // dynamic-overlay sound chosen from the action.
                if(overlayData.has("type") && !overlayData.getString("type").isEmpty()) {
                    if(overlayData.getString("type").equals("KITCHEN-READY")) {
                        kitchenReady = true;
                        notifyOrderTask();
                    }
                }

                // Must exist before startAlert, which starts the vibrator together with the sound.
                this.vibrator = new VibrationHelper(this);
                setupAlertSound(kitchenReady ? "KITCHEN-READY" : action);
                startAlert();

                if(overlayData.has("title")&& !overlayData.getString("title").isEmpty()){
                    String titleText = overlayData.getString("title");
                    titleFood.setText(titleText);
                    Log.d(getTag(), "overlayResponse title "+ titleText);
                }
                if(overlayData.has("imgLink") && !overlayData.getString("imgLink").isEmpty()) {
                    String imgLink = overlayData.getString("imgLink");
                     // The icon is made visible before the load; Picasso fills it asynchronously,
                     // so the image may appear after the overlay.
                     foodReadyIcon.setVisibility(View.VISIBLE);
                    try {
                        Picasso.get().load(imgLink).into(foodReadyIcon);
                    } catch (Exception e) {
                        Log.e(getTag(), String.valueOf(e));
                    }
                }

                 if(overlayData.has("desc") && !overlayData.getString("desc").isEmpty()) {
                    String desc = overlayData.getString("desc");
                     foodText.setText(desc);
                     Log.d(getTag(), "overlayResponse desc "+ desc);
                }
                if(overlayData.has("ctaText") && !overlayData.getString("ctaText").isEmpty()) {
                    String ctaText = overlayData.getString("ctaText");
                     button_stop.setText(ctaText);
                     Log.d(getTag(), "overlayResponse ctaText "+ ctaText);
                }
                // A false or missing value leaves openApp false, so taps then only close the
                // overlay.
                if(overlayData.has("openApp") && overlayData.getBoolean("openApp")) {
                    openApp = overlayData.getBoolean("openApp");
                }
                // An effectively final copy, so the anonymous listeners below can capture it.
                Boolean finalOpenApp = openApp;
                // The top close button always dismisses, whatever openApp holds.
                overlayView.findViewById(R.id.top_close_activity_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopOverlay();
                    }
                });

                // The background, the content box and the CTA button all go through onOpenAppClick
                // with the same openApp value.
                overlayView.findViewById(R.id.contentFoodReadyBg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpenAppClick(finalOpenApp);
                    }
                });
                overlayView.findViewById(R.id.contentFoodReadyBox).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpenAppClick(finalOpenApp);
                    }
                });
                overlayView.findViewById(R.id.button_stop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpenAppClick(finalOpenApp);
                    }
                });

                // The view is added only after every field and listener is set, so a failure above
                // stops the service without leaving a half-built overlay on screen.
                wm.addView(overlayView, params);
            } catch (JSONException err) {
                Log.e(getTag(),"Error: " + err);
                stopOverlay();
            }
        } catch (Exception e) {
            Log.e(getTag(), String.valueOf(e));
            stopOverlay();
        }
    }
    /**
     * Dispatches on the static action. "order-progress" shows the kitchen-ready layout, the three
     * food actions share one builder, and an unknown or null action stops the service. Each
     * builder catches its own failures and stops the service, so this outer catch only logs.
     */
    private void handleAction() throws JSONException {
        try {
            if (action != null) {
                Log.i(getTag(), "The Action " + action);
                switch (action) {
                    case "order-accept": {
                        showOrderOverlay();
                        break;
                    }
                    case "KITCHEN-READY":
                    case "FOOD_DELAY":
                    case "FOOD_MAYBE": {
                        showOrderTaskOverlay();
                        break;
                    }
                    case "order-progress": {
                        showKitchenReadyOverlay();
                        break;
                    }
                    case "DYNAMIC_OVERLAY_ACTION": {
                        showDynamicOverlay();
                        break;
                    }
                    default: {
                        stopOverlay();
                        break;
                    }
                }
            } else {
                stopOverlay();
            }
        } catch (Exception e) {
            Log.e(getTag(), String.valueOf(e));
        }
    }

    /**
     * Handles KITCHEN-READY, FOOD_DELAY and FOOD_MAYBE with one layout. The alert starts before
     * the view is inflated, so if inflation or addView fails, stopOverlay in the catch still
     * releases the sound and vibration.
     */
    private void showOrderTaskOverlay() {
        try{
            Log.d(getTag(), "OrderTask "+ action);
            vibrator = new VibrationHelper(this);
            setupAlertSound(action);
            startAlert();
            WindowManager.LayoutParams params = createLayoutParams();
            params.gravity = Gravity.FILL_VERTICAL;
            overlayView = View.inflate(getApplicationContext(), R.layout.overlay_food_ready_pn, null);

            ImageView logoView = overlayView.findViewById(R.id.logoView);
            ImageView foodReadyIcon = overlayView.findViewById(R.id.foodReady);
            TextView titleFood = overlayView.findViewById(R.id.titleFood);
            TextView foodText = overlayView.findViewById(R.id.foodText);
            Button button_stop = overlayView.findViewById(R.id.button_stop);

            logoView.setImageBitmap(createRoundedIcon());

            // The close button always dismisses; every other tap target goes through
            // onOverlayAction, which closes for FOOD_DELAY and forwards to the app otherwise.
            overlayView.findViewById(R.id.top_close_activity_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopOverlay();
                }
            });

            overlayView.findViewById(R.id.contentFoodReadyBg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOverlayAction();
                }
            });
            overlayView.findViewById(R.id.contentFoodReadyBox).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOverlayAction();
                }
            });
            overlayView.findViewById(R.id.button_stop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOverlayAction();
                }
            });
            // Only KITCHEN-READY tells the running order-task service to stop listening, passing
            // the waybill from the payload when one is present.
            if(action.equals("KITCHEN-READY")){
                notifyOrderTask();
            }

            // FOOD_MAYBE and FOOD_DELAY each replace the icon, title, body and button text.
            // KITCHEN-READY keeps the layout's own text and only sets the pick-up icon.
            if(action.equals("FOOD_DELAY") || action.equals("FOOD_MAYBE")) {
                if(action.equals("FOOD_MAYBE")) {
                    foodReadyIcon.setImageResource(R.drawable.food_may_be_ready1);
                    Log.d(getTag(), "OrderTask FOOD_MAYBEFOOD_MAYBE");
                    titleFood.setText("Food might be ready now!");
                    foodText.setText("Please check with the restaurant");
                    button_stop.setText("Check now");
                } else {
                    foodReadyIcon.setImageResource(R.drawable.food_delay);
                    Log.d(getTag(), "OrderTask FOOD_MAYBEFOOD_DELAY");
                    titleFood.setText("Your order is getting delay!\nPlease wait...");
                    foodText.setText("Please wait until your order gets ready.");
                    button_stop.setText("Okay");
                }
            } else {
                foodReadyIcon.setImageResource(R.drawable.pick_up_order);
            }
            wm.addView(overlayView, params);
        } catch (Exception e) {
            Log.e(getTag(), String.valueOf(e));
            stopOverlay();
        }
    }

    /**
     * Builds the order offer overlay from three sources read in order. Top-level payload fields
     * give distances, batch counts, the trip flag and surge messages. The first entry of "orders"
     * then overrides the surge messages, and the first entry of the "potentialEarning" array
     * supplies the total and its breakdown. A null payload stops the service at once.
     */
    private void showOrderOverlay(){
        if(payload!=null) {
            try {
                String potentialEarningsString = null;
                vibrator = new VibrationHelper(this);
                setupAlertSound(action);
                startAlert();

                JSONObject convertedOrderDetails = null;
                String rainSurgeMessage  = null;
                String demandSurgeMessage = null;
                String clientSurgeMessage = null;
                Double potentialEarning = null;
                ReadableArray potentialEarnings = null;

                Double pickupDistance = null;
                Double dropDistance = null;
                Double lmDistance = null;
                Double totalDropDistance = null;

                // Both counts default to 1, so a payload without them still shows "1 Pickup" and
                // "1 Order".
                int noOfPickupsInBatch = 1;
                int noOfOrdersInBatch = 1;
                Boolean onTrip = false;

                // The whole payload is converted to JSON so that optional top-level values can be
                // read with has/get checks.
                convertedOrderDetails = ActivityTracker.readableMapToJson(payload);

                if(convertedOrderDetails!=null){
                    Log.i(getTag(), "The convertedOrderDetails"+convertedOrderDetails);
                    if(convertedOrderDetails.has("pickupDistance")){
                        pickupDistance = convertedOrderDetails.getDouble("pickupDistance");
                    }
                    if(convertedOrderDetails.has("dropDistance")){
                        dropDistance = convertedOrderDetails.getDouble("dropDistance");
                    }
                    if(convertedOrderDetails.has("lmDistance")){
                        lmDistance = convertedOrderDetails.getDouble("lmDistance");
                    }
                    if(convertedOrderDetails.has("totalDropDistance")){
                        totalDropDistance = convertedOrderDetails.getDouble("totalDropDistance");
                    }

                    if(convertedOrderDetails.has("noOfPickupsInBatch")){
                        noOfPickupsInBatch = convertedOrderDetails.getInt("noOfPickupsInBatch");
                    }
                    if(convertedOrderDetails.has("noOfOrdersInBatch")){
                        noOfOrdersInBatch = convertedOrderDetails.getInt("noOfOrdersInBatch");
                    }

                    if(convertedOrderDetails.has("onTrip")){
                        onTrip = convertedOrderDetails.getBoolean("onTrip");
                    }



                    if(convertedOrderDetails.has("rainSurgeMessage")) {
                        rainSurgeMessage = convertedOrderDetails.getString("rainSurgeMessage");
                    }
                    if(convertedOrderDetails.has("demandSurgeMessage")) {
                        demandSurgeMessage = convertedOrderDetails.getString("demandSurgeMessage");
                    }
                    if(convertedOrderDetails.has("clientSurgeMessage")) {
                        clientSurgeMessage = convertedOrderDetails.getString("clientSurgeMessage");
                    }
                    if(convertedOrderDetails.has("potentialEarning")) {
                        // This string value is only logged; the amount actually shown comes from
                        // the payload array read below.
                        potentialEarningsString = convertedOrderDetails.getString("potentialEarning");
                        Log.i(getTag(), "the potential earnings string"+potentialEarningsString);
                    }
                }
                // Each guard must pass in order: the key exists, the array is non-null and
                // non-empty, and its first element is not null. Only then is the first order read,
                // and its surge messages win over the top-level ones.
                if (payload.hasKey("orders") && payload.getArray("orders") !=null && payload.getArray("orders").size() > 0 && !payload.getArray("orders").isNull(0)){
                    ReadableMap orderDetails = payload.getArray("orders").getMap(0);
                    if(orderDetails!=null) {
                        if(orderDetails.hasKey("rainSurgeMessage")) {
                            rainSurgeMessage = orderDetails.getString("rainSurgeMessage");
                        }
                        if(orderDetails.hasKey("demandSurgeMessage")) {
                            demandSurgeMessage = orderDetails.getString("demandSurgeMessage");
                        }
                        if(orderDetails.hasKey("clientSurgeMessage")) {
                            clientSurgeMessage = orderDetails.getString("clientSurgeMessage");
                        }
                    }
                }

                // The same guard chain as for "orders". The total comes from the first element's
                // "potentialEarning" number and the breakdown from its "earningsComponent" array.
                if (payload.hasKey("potentialEarning") && payload.getArray("potentialEarning") !=null && payload.getArray("potentialEarning").size() > 0 && !payload.getArray("potentialEarning").isNull(0)) {
                    Log.i(getTag(), "the order details potentialEarning "+payload.getArray("potentialEarning"));
                    Log.i(getTag(), "the order details potentialEarning value "+payload.getArray("potentialEarning").getMap(0).getArray("earningsComponent"));
                    ReadableMap potentialEarningsObject = payload.getArray("potentialEarning").getMap(0);
                    if (potentialEarningsObject.hasKey("potentialEarning")) {
                        potentialEarning = potentialEarningsObject.getDouble("potentialEarning");
                    }
                    // The breakdown is kept only when its first element is non-null; otherwise the
                    // expand icon is hidden further down.
                    if (potentialEarningsObject.hasKey("earningsComponent") && potentialEarningsObject.getArray("earningsComponent") !=null && potentialEarningsObject.getArray("earningsComponent").size() > 0 && !potentialEarningsObject.getArray("earningsComponent").isNull(0)) {
                        potentialEarnings = potentialEarningsObject.getArray("earningsComponent");
                    }
                }

                overlayView = View.inflate(getApplicationContext(), R.layout.overlay_service, null);

                CircularTimerView circularTimerView = (CircularTimerView) overlayView.findViewById(R.id.progress_circular);
                circularTimerView.setProgress(10);

                TextView pickupCount = (TextView) overlayView.findViewById(R.id.pickUpCount);
                TextView orderCount = (TextView) overlayView.findViewById(R.id.orderCount);
                TextView pickupDistanceKms = (TextView) overlayView.findViewById(R.id.pickUpDistanceKms);
                TextView dropDistanceKms = (TextView) overlayView.findViewById(R.id.dropDistanceKms);

                TextView dateDisplay = (TextView) overlayView.findViewById(R.id.dateDisplay);
                TextView expectedAmount = (TextView) overlayView.findViewById(R.id.expectedAmount);

                LinearLayout distanceBox = (LinearLayout) overlayView.findViewById(R.id.distanceBox);
                LinearLayout earningsBox = (LinearLayout) overlayView.findViewById(R.id.earningsBox);

                ImageView logoView = (ImageView) overlayView.findViewById(R.id.logoView);
                logoView.setImageBitmap(createRoundedIcon());

                RelativeLayout JITLayout = overlayView.findViewById(R.id.JITLayout);
                RelativeLayout timerBox = overlayView.findViewById(R.id.timer_box);
                ImageView closeActivityButtonTop = overlayView.findViewById(R.id.close_activity_button);
                SwipeButton swipeButton = overlayView.findViewById(R.id.swipeButton);

                // While on a trip, the countdown box is hidden, the JIT layout is shown and the
                // swipe text offers adding an order instead of accepting one.
                if(onTrip){
                    timerBox.setVisibility(View.GONE);
                    JITLayout.setVisibility(View.VISIBLE);
                    swipeButton.setInnerText("Add New Order");
                } else {
                    timerBox.setVisibility(View.VISIBLE);
                    swipeButton.setInnerText("Accept Order");
                }

                LinearLayout rainSurgeView = (LinearLayout) overlayView.findViewById(R.id.rainSurgeView);
                TextView rainSurgeText = (TextView) overlayView.findViewById(R.id.rainSurgeText);

                LinearLayout zoneDemandSurgeView = (LinearLayout) overlayView.findViewById(R.id.zoneDemandSurgeView);
                TextView zoneDemandSurgeText = (TextView) overlayView.findViewById(R.id.zoneDemandSurgeText);

                LinearLayout clientSurgeView = (LinearLayout) overlayView.findViewById(R.id.clientSurgeView);
                TextView clientSurgeText = (TextView) overlayView.findViewById(R.id.clientSurgeText);

                LinearLayout expandedList = overlayView.findViewById(R.id.expandedList);
                expandedList.setVisibility(View.GONE);
                ImageView expandIcon = overlayView.findViewById(R.id.expandIcon);


                // A non-null message shows its banner, but the text is replaced only when the
                // message is longer than one character. An empty or one-character message shows
                // the banner with the layout's default text.
                if ( rainSurgeMessage != null ) {
                    rainSurgeView.setVisibility(View.VISIBLE);
                    if(rainSurgeMessage.length()>1 ){
                        rainSurgeText.setText(rainSurgeMessage);
                    }
                }
                if (demandSurgeMessage != null ) {
                    zoneDemandSurgeView.setVisibility(View.VISIBLE);
                    if(demandSurgeMessage.length()>1 ){
                        zoneDemandSurgeText.setText(demandSurgeMessage);
                    }
                }
                if (clientSurgeMessage != null ) {
                    clientSurgeView.setVisibility(View.VISIBLE);
                    if(clientSurgeMessage.length()>1 ){
                        clientSurgeText.setText(clientSurgeMessage);
                    }
                }

                // INVISIBLE keeps the box's space in the layout until at least one distance is
                // known.
                distanceBox.setVisibility(View.INVISIBLE);

                // onTick rounds the remaining time up, so 12,300 ms gives 12.3, which becomes 13.
                // The label and secondsLeft therefore never show 0 before onFinish, which closes
                // the overlay when the countdown ends without an answer.
                circularTimerView.setTimerListener(new TimerCallback() {
                    @Override
                    public String onTick(long remainingTimeInMillis) {
                        secondsLeft = (int) Math.ceil((remainingTimeInMillis) / 1000.0f);
                        return String.valueOf((int) Math.ceil((remainingTimeInMillis) / 1000.0f));
                    }

                    @Override
                    public void onFinish() {
                        stopOverlay();
                    }

                }, 30, TimerUnit.SECONDS, 10);



                // Swiping accepts the order and forwards accepted=true.
                swipeButton.setOnActiveListener(new OnActiveListener() {
                    @Override
                    public void onActive() {
                        sendActionToApp(true);
                    }
                });

                // The stop button also forwards accepted=true, exactly like the swipe.
                overlayView.findViewById(R.id.button_stop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    Log.i(getTag(), "The id is button_stop"+v.getId());
                    sendActionToApp(true);
                    }
                });

                // Toggles the earnings breakdown and flips the arrow icon to match.
                expandIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(expandedList.getVisibility() == View.VISIBLE ){
                            expandedList.setVisibility(View.GONE);
                            expandIcon.setImageResource(R.drawable.navigate_right);
                        } else{
                            expandIcon.setImageResource(R.drawable.navigate_down);
                            expandedList.setVisibility(View.VISIBLE);
                        }
                    }
                });

                overlayView.findViewById(R.id.top_close_activity_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(getTag(), "The id is close_activity_button"+v.getId());
                        stopOverlay();
                    }
                });

                // A tap on the frame, the background, the scroll area or the content box opens the
                // app with accepted=false, meaning the offer was looked at but not accepted.
                overlayView.findViewById(R.id.frame_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.i(getTag(), "The id is frame_layout"+v.getId());
                        sendActionToApp(false);
                    }
                });

                overlayView.findViewById(R.id.contentBg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.i(getTag(), "The id is contentBg"+v.getId());
                        sendActionToApp(false);
                    }
                });

                overlayView.findViewById(R.id.scrollContentView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        sendActionToApp(false);
                    }
                });

                overlayView.findViewById(R.id.contentBox).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.i(getTag(), "The id is contentBox"+v.getId());
                        sendActionToApp(false);
                    }
                });


                WindowManager.LayoutParams params = createLayoutParams();
                params.gravity = Gravity.FILL_VERTICAL;

                // Adds the plural only above 1: 1 gives "1 Pickup" and 3 gives "3 Pickups". The
                // same rule applies to orders below.
                String orderTitle = (noOfPickupsInBatch > 1) ? noOfPickupsInBatch + " Pickups" : noOfPickupsInBatch + " Pickup";
                pickupCount.setText(orderTitle);

                String pickupTitle = (noOfOrdersInBatch > 1) ? noOfOrdersInBatch + " Orders" : noOfOrdersInBatch + " Order";
                orderCount.setText(pickupTitle);
                // The earnings box stays hidden unless a total amount was found.
                if (potentialEarning != null) {
                    earningsBox.setVisibility(View.VISIBLE);
                    expectedAmount.setText(formatCurrency(potentialEarning));
                }
                if (potentialEarnings !=null && potentialEarnings.size() > 0) {

                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    // Each Map entry inflates one row; other entry types are skipped. The label is
                    // set only when it is non-empty and the amount only when it is positive, so a
                    // zero amount keeps the layout's default text.
                    for (int i = 0; i < potentialEarnings.size(); i++) {
                        if(potentialEarnings.getType(i)== ReadableType.Map && potentialEarnings.getMap(i)!=null){
                            ReadableMap earningDisplay = potentialEarnings.getMap(i);
                            View dynamicItemList = inflater.inflate(R.layout.dynamic_list, expandedList, false);
                            TextView displayName = dynamicItemList.findViewById(R.id.displayName);
                            TextView displayAmount = dynamicItemList.findViewById(R.id.displayAmount);
                            if(earningDisplay.hasKey("display") && !earningDisplay.isNull("display") && earningDisplay.getString("display").length()>0 ) {
                                displayName.setText(earningDisplay.getString("display"));
                            }
                            if(earningDisplay.hasKey("amount") && earningDisplay.getDouble("amount")>0) {
                                displayAmount.setText(formatCurrency(earningDisplay.getDouble("amount")));
                            }
                            expandedList.addView(dynamicItemList);
                        }
                    }
                    // The breakdown always starts collapsed, even after rows are added.
                    expandedList.setVisibility(View.GONE);

                } else {
                    // With no breakdown there is nothing to expand, so the toggle is hidden.
                    expandIcon.setVisibility(View.GONE);
                }

                Log.i(getTag(), "The distaance"+totalDropDistance+lmDistance+dropDistance+pickupDistance);
                // Any known distance reveals the box. Pickup 1.234 shows as "1.23 kms". The drop
                // value prefers totalDropDistance; without it, lm 2.5 plus drop 1.25 shows "3.75
                // kms". If only one of those two is known, the drop text keeps its layout default.
                // String.format uses the default locale for the decimal separator.
                if(totalDropDistance != null || lmDistance != null || dropDistance != null || pickupDistance != null){
                    distanceBox.setVisibility(View.VISIBLE);
                    if(pickupDistance != null) {
                        pickupDistanceKms.setText(String.format("%.2f", pickupDistance) + " kms");
                    }
                    if(totalDropDistance != null ){
                        dropDistanceKms.setText(String.format("%.2f", totalDropDistance) + " kms");
                    } else if(lmDistance != null && dropDistance != null){
                        totalDropDistance = lmDistance+dropDistance;
                        dropDistanceKms.setText(String.format("%.2f", totalDropDistance) + " kms");
                    }
                }


                // Get the current date
                Calendar calendar = Calendar.getInstance();

                // Format the date
                SimpleDateFormat dateFormat = new SimpleDateFormat("LLL dd, yyyy   |   hh:mm aaa");
                // The pattern gives a standalone abbreviated month, the day, the year, and 12-hour
                // time with an AM/PM marker, all in the device's default locale.
                String formattedDate = dateFormat.format(calendar.getTime());

                dateDisplay.setText(formattedDate);

                // The countdown starts only after the view is attached, so the full 30 seconds run
                // while the offer is visible.
                wm.addView(overlayView, params);
                circularTimerView.startTimer();
            } catch (Exception e) {
                Log.e(getTag(), String.valueOf(e));
                stopOverlay();
            }
        } else {
            stopOverlay();
        }
    }

    /**
     * Only inflates and attaches the layout: it starts no alert and wires no listeners, unlike the
     * other builders.
     */
    private void showKitchenReadyOverlay(){
        try {
            WindowManager.LayoutParams params = createLayoutParams();
            params.gravity = Gravity.FILL_VERTICAL;

            overlayView = View.inflate(getApplicationContext(), R.layout.overlay_kitchen_ready, null);

            wm.addView(overlayView, params);
        } catch (Exception e) {
            Log.e(getTag(), String.valueOf(e));
            stopOverlay();
        }
    }
    /**
     * Runs when a food-status overlay is tapped. FOOD_DELAY just closes, while KITCHEN-READY and
     * FOOD_MAYBE forward to the app with accepted=true.
     */
    private void onOverlayAction() {
        if(action.equals("FOOD_DELAY")) {
            stopOverlay();
        }else {
            sendActionToApp(true);
        }
    }
    /**
     * Runs when a dynamic overlay is tapped. openApp false only dismisses; true forwards to the
     * app with accepted=true.
     */
    private void onOpenAppClick(Boolean openApp) {
        if(!openApp) {
            stopOverlay();
        } else {
            sendActionToApp(true);
        }
    }

    @Override
    public void onClick(View view) {
        Log.i(getTag(), "The id is"+view.getId());
        view.getId();
    }

    /**
     * Formats with the en-IN currency format. A null amount returns an empty string, and an empty
     * or failed format falls back to "Rs" followed by the raw number. The catch can only be
     * reached with a non-null amount, because formatting happens inside the null check.
     */
    private String formatCurrency(final Double cash) {
        try {
            if(cash != null) {
                Locale locale = new Locale("en", "IN");
                NumberFormat n = NumberFormat.getCurrencyInstance(locale);
                String str = n.format(cash);
                if ((str == null) || str.isEmpty()) {
                    return "Rs" + cash.toString();
                }
                return str;
            }
        } catch (Exception e) {
            Log.e(getTag(), String.valueOf(e));
            return "Rs"+cash.toString();
        }
        return "";
    }

    @Override
    public void onCreate() {
        try{
        super.onCreate();
        // The window manager has to be fetched before handleAction, because every overlay builder
        // adds its view through it.
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        updateScreenSize();

        // The overlay is chosen and shown here, before onStartCommand makes the service
        // foreground, using the static action and payload.
        handleAction();
        } catch (Exception e) {
            Log.e(getTag(), String.valueOf(e));
        }
    }

    /**
     * Builds the foreground notification. From Oreo on it first creates a default-importance
     * channel, which a repeat call with the same id does not duplicate. Tapping the notification
     * opens MainActivity. On failure it stops the service and returns null.
     */
    private Notification buildNotification() {
        try {

            final Context context = getApplicationContext();
            final String channelId = "FLOATING_WIDGET_CHANNEL_ID";

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            final Notification.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // since version Oreo.
                final String title = "Floating Widget Service";

                final int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
                final NotificationChannel notificationChannel =
                        new NotificationChannel(channelId, title, importance);
                notificationManager.createNotificationChannel(notificationChannel);
                //Create the notification channel

                builder = new Notification.Builder(this, channelId);
            } else {
                builder = new Notification.Builder(this);
            }

            return builder.setContentTitle("Fleetway Courier")
                    .setContentText("Overlay is running...")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(createContentIntent())
                    .build();
        } catch (Exception e) {
            Log.e(getTag(), String.valueOf(e));
            stopOverlay();
            return null;
        }
    }

    private PendingIntent createContentIntent() {
        try{
            // FLAG_IMMUTABLE is added from Marshmallow on, and newer Android versions require an
            // explicit mutability flag on PendingIntents. The fixed request code 1000 with
            // FLAG_UPDATE_CURRENT reuses one pending intent across builds.
            int FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            return PendingIntent.getActivity(this, 1000,
                    new Intent(getApplicationContext(), MainActivity.class), FLAG);
        } catch (Exception e) {
            Log.e(getTag(), String.valueOf(e));
            return null;
        }
    }

    /**
     * Draws the launcher bitmap through a clamped BitmapShader into a rounded rectangle with
     * 100-pixel corner radii, so only the rounded area of the icon is copied into a new bitmap of
     * the same size and config.
     */
    @SuppressWarnings("deprecation")
    private Bitmap createRoundedIcon() {
        Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), 100.0f, 100.0f, paint);
        return output;
    }


    /**
     * Uses Display.getSize where available and the older width and height getters before
     * HONEYCOMB_MR2.
     */
    private void updateScreenSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            wm.getDefaultDisplay().getSize(screenSize);
        } else {
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            screenSize.set(width, height);
        }
    }

    /**
     * Rotation and other configuration changes refresh the cached screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenSize();
    }

    /**
     * Opens the app's launcher activity from the React context, then starts ServiceHandler with
     * the payload flattened into a Bundle plus the action. FOOD_DELAY and FOOD_MAYBE overwrite the
     * action with null, KITCHEN-READY adds pickupClicked, and order-accept adds accepted and
     * timeLeft. For example, swiping with 13 seconds left sends accepted=true and timeLeft=13.
     * Finally the overlay closes.
     */
    private void  sendActionToApp(Boolean accepted) {
            ContextWrapper contextWrapper =(ContextWrapper) RNDrawOverlayModule.getReactContext();
        try {
            Intent dialogIntent = getLaunchIntent();
            // getLaunchIntent returns null after a failure, and then only the service intent is
            // sent.
            if(dialogIntent != null) {
                contextWrapper.startActivity(dialogIntent);
            }
            Intent serviceIntent = new Intent(getApplicationContext(), ServiceHandler.class);
            Bundle bundle = new Bundle();
            // The bundle starts empty and is replaced by the converted payload, so the
            // action-specific keys below are written on top of the payload's own keys.
            if (payload != null) {
                try {
                    JSONObject convertedOrderDetails = ActivityTracker.readableMapToJson(payload);
                    bundle = ActivityTracker.jsonToBundle(convertedOrderDetails);
                }catch (Exception e) {
                    Log.e(getTag(), String.valueOf(e));
                    stopOverlay();
                }
            }

            // Written before the switch so the food cases can overwrite it with null.
            bundle.putString("action", action);
            switch (action) {
                case "FOOD_DELAY": {
                    bundle.putString("action", null);
                    break;
                }
                case "FOOD_MAYBE": {
                    bundle.putString("action", null);
                    break;
                }
                case "KITCHEN-READY": {
                    bundle.putBoolean("pickupClicked", accepted);
                    break;
                }
                case "order-accept": {
                    bundle.putBoolean("accepted", accepted);
                    bundle.putInt("timeLeft", secondsLeft);
                    break;
                }
                default: {
                    break;
                }
            }

            // Starting ServiceHandler comes before stopOverlay, so the result is handed off before
            // this service stops itself.
            serviceIntent.putExtras(bundle);
            getApplicationContext().startService(serviceIntent);
            stopOverlay();
        } catch (Exception e) {
            Log.e(getTag(), String.valueOf(e));
            stopOverlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.releaseAlert();
        // Only views that were actually added to the window manager can be removed
        if (overlayView != null && overlayView.getParent() != null) {
            wm.removeView(overlayView);
        }
        if (extraView != null) {
            wm.removeView(extraView);
        }
    }

    /**
     * Promotes the service to the foreground with notification id 100; from TIRAMISU on, the call
     * also passes the short-service foreground type. START_REDELIVER_INTENT asks the system to
     * restart the service after it is killed and redeliver the last intent; onCreate then rebuilds
     * the overlay from the static fields.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
                    startForeground(100, buildNotification());
                } else {
                    startForeground(100, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
                }
            }

            if (overlayEnabled) Log.d(getTag(), "onCreate done");
        } catch (Exception e) {
            Log.e(getTag(), String.valueOf(e));
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Must be called before the service starts, because onCreate reads the payload as it builds
     * the overlay.
     */
    public static void setPayload(ReadableMap data) {
        payload = data;
    }

    /**
     * Must be called before the service starts; the value selects the overlay, the sound and the
     * forwarded extras.
     */
    public static void setAction(String data) {
        action = data;
    }

    /**
     * Builds full-screen parameters. From Oreo on, it uses a match-parent TYPE_APPLICATION_OVERLAY
     * window; earlier versions use a 1024 by 1024 pixel TYPE_PHONE window. Both are translucent
     * and fullscreen.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT
            );
        }
        return new WindowManager.LayoutParams(
                1024,
                1024,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT
        );
    }
    /**
     * Starts the sound and the vibration together only when a player exists and is not already
     * playing, so an action without a sound also gets no vibration. vibrator must be set first,
     * which every caller does before calling this.
     */
    private void startAlert() {
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying() ) {
                mediaPlayer.start();
                vibrator.start(vibratePattern, vibrateRepeatIndex);
            }
        }
        catch (Exception e) {
            Log.e(getTag(), String.valueOf(e));
        }
    }
    /**
     * Releases the alert first, then asks the system to stop the service; onDestroy follows and
     * removes the overlay view.
     */
    private void stopOverlay() {
        this.releaseAlert();
        stopSelf();
    }
    /**
     * Only acts while OrderTaskService is running. It sends that service an
     * ACTION_STOP_RUNNABLE_LISTEN intent, adding the waybill when the payload's metaData JSON
     * holds a non-empty one. If startService throws IllegalStateException, it stops the service
     * instead. All other failures are silently ignored.
     */
    public void notifyOrderTask(){

        try {
            if (OrderTaskService.isRunning()) {
                Intent i = new Intent("ACTION_STOP_RUNNABLE_LISTEN");
                i.setClass(RNDrawOverlayModule.getReactContext(), OrderTaskService.class);
                if(payload!=null && payload.hasKey("metaData") && !payload.getString("metaData").isEmpty()) {

                    String metaData = payload.getString("metaData");
                    Log.e(getTag(), "orderResponse"+metaData);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(metaData);
                        Log.e(getTag(), "orderResponse json"+ json);
                        if (json.has("waybill") && !json.getString("waybill").isEmpty()) {
                            String waybill = json.getString("waybill");
                            Log.e(getTag(), "orderResponse waybill"+ waybill);
                            i.putExtra("waybill", waybill);
                        }
                    } catch (JSONException err) {
                        err.printStackTrace();

                    }
                }
                try{
                    ComponentName component = RNDrawOverlayModule.getReactContext().startService(i);
                    if(component!=null) {
                        Log.e(getTag(), "Stopped");
                    }

                }catch (IllegalStateException e) {
                    RNDrawOverlayModule.getReactContext().stopService(i);
                    Log.e(getTag(), "stopService Stopped");
                }
            }
        }
        catch (Exception e) {

        }
    }
    /**
     * Resolves the class of the package's launcher activity and builds an explicit intent for it.
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-activity
     * context. Any failure stops the overlay and returns null.
     */
    public Intent getLaunchIntent() {
        try {
            ContextWrapper contextWrapper =(ContextWrapper) RNDrawOverlayModule.getReactContext();

            String packageName = contextWrapper.getPackageName();
            Intent launchIntent = contextWrapper.getPackageManager().getLaunchIntentForPackage(packageName);
            String className = launchIntent.getComponent().getClassName();
            Intent androidIntent = new Intent(contextWrapper, Class.forName(className));
            androidIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return androidIntent;
        } catch (Exception e) {
            stopOverlay();
        }
        return null;
    }
}
