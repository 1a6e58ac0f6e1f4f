/*
 * Starts the SDK. The constructor records app, OS and device details, persists the key, endpoint
 * and version code, and logs an update event when the version code rose. doInBackground sets the
 * user and attributes, then applies init configuration taken either from a cache still within its
 * TTL or from ApiRequests.initialize. applyConfig copies the config's fields into InsightsManager,
 * replaces stored journeys, flows and studies, starts the decision task, event uploader, widget
 * and feature flag syncs, and then replays work held before init: pending campaign listeners,
 * buffered events and pending user properties. Most of applyConfig sits in one try block, so a
 * missing required key stops every step after it.
 */
package app.executor2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import app.listeners.FailureListener;
import app.insights.FlowLauncher;
import app.insights.InsightsManager;
import app.json.ViewUtils;
import app.media.UiUtils;
import plotline.sdk.ApiRequests;
import app.storage.CountRecord;
import app.storage.PlotlineSyncTask;
import app.storage.InitDataFetchTask;
import app.storage.SdkPrefs;
import app.storage.WidgetSyncTask;
import app.story2.FeatureFlagClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitTask extends AsyncTask<Void, Void, Void> {
    /**
     * These default to "" so updateUserAttributes still gets strings when the constructor's try
     * block fails part way.
     */
    public String appVersion = "";
    public String sdkVersion = "";
    public String appVersionCode = "";
    public String deviceModel = "";
    public String manufacturer = "";
    /**
     * Persisted under "apiKey" in the constructor and passed to setUserId in doInBackground.
     */
    public String apiKey;
    /**
     * Passed to FlowLauncher.enableIfFlag when the config contains pageCaptureUsers.
     */
    public String captureToken;
    public Context appContext;

    public SdkInitTask(Context context, String apiKey, String captureToken) {
        // The application context lives as long as the process, so keeping it here holds no
        // reference to the caller's Activity.
        appContext = context.getApplicationContext();
        try {
            // An exception anywhere in this block skips the remaining steps; apiKey and
            // captureToken are assigned after it, so they are set in every case.
            InsightsManager.getInstance().initDatabase(context);
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
            SdkPrefs.putString(context, "apiKey", apiKey);
            SdkPrefs.putString(context, "endpoint", InsightsManager.getInstance().getApiBaseUrl());
            SdkPrefs.putString(context, "appVersion", appVersion);
            deviceModel = Build.MODEL;
            manufacturer = Build.MANUFACTURER;
            appVersionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            // The stored code comes from the previous start and is empty on the first, so nothing
            // is logged then. Example: stored "41" and current 42 logs "Default: App Updated" with
            // oldVersion "41" and currentVersion 42; an equal or lower code, or a stored 0, logs
            // nothing. A non-numeric stored value throws NumberFormatException, which also skips
            // the save below.
            String oldAppVersionCode = SdkPrefs.getString(context, "appVersionCode", "");
            if (!oldAppVersionCode.isEmpty()) {
                int oldVersionCode = Integer.valueOf(oldAppVersionCode);
                int newVersionCode = Integer.valueOf(appVersionCode);
                if (oldVersionCode != 0 && newVersionCode > oldVersionCode) {
                    JSONObject properties = new JSONObject();
                    properties.put("oldVersion", oldAppVersionCode);
                    properties.put("currentVersion", newVersionCode);
                    InsightsManager.logEvent("Default: App Updated", properties);
                }
            }
            // Saved after the comparison, so each update is reported on one start only.
            SdkPrefs.putString(context, "appVersionCode", appVersionCode);
            InsightsManager.getInstance().setStringHelper(new FeatureFlagClient(appContext));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        this.apiKey = apiKey;
        this.captureToken = captureToken;
    }

    // ---- Remote config handler ----
    private void onRemoteConfig(JSONObject remoteConfig) {

        applyConfig(remoteConfig);
    }

    // ---- Start page capture if enabled ----
    private void startPageCapture() {
        FlowLauncher.enableIfFlag(captureToken);
    }

    @Override
    public Void doInBackground(Void... voids) {
        InsightsManager manager = InsightsManager.getInstance();
        manager.setUserId(apiKey);
        manager.updateUserAttributes(appVersion, sdkVersion, appVersionCode, deviceModel, manufacturer);
        // A cache hit applies the config here on the background thread; a miss leaves applyConfig
        // to the initialize callback.
        JSONObject initData = loadCachedConfig();
        if (initData == null) {
            ApiRequests.initialize(this::onRemoteConfig);
        } else {
            applyConfig(initData);
        }

        return null;
    }

    // ---- Try cache first ----
    public final JSONObject loadCachedConfig() {
        try {
            CountRecord cachedData = InitDataFetchTask.getCachedInitData();
            if (cachedData != null) {
                Long interval = cachedData.ttl;
                Long lastTimestamp = cachedData.lastInitTime;
                if (interval != null && lastTimestamp != null) {
                    if (System.currentTimeMillis() - lastTimestamp <= interval) {
                        return new JSONObject(cachedData.initData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public final void applyConfig(JSONObject initData) {
        JSONArray excludedScreens = new JSONArray(), allowedScreens = new JSONArray(), studies = new JSONArray();
        JSONObject pageCaptureUsers = new JSONObject();
        JSONArray storedEvents = new JSONArray(), storedAttributes = new JSONArray();
        JSONArray journeys = new JSONArray();
        List<JSONObject> serverEvents = new ArrayList<>();
        HashMap<String, ArrayList<JSONObject>> storyData = new HashMap<>();

        try {
            // These four keys are required; getJSONArray throws when one is absent and the catch
            // at the end skips all later steps. The "events" and "attributes" arrays feed
            // setExcludedScreens and setAllowedScreens at the end.
            excludedScreens = initData.getJSONArray("events");
            allowedScreens = initData.getJSONArray("attributes");
            studies = initData.getJSONArray("studies");
            JSONArray stories = initData.getJSONArray("compositeCodeEvents");
            // Groups entries by codeEventName in array order: entries named A, B, A give {A:
            // [first, third], B: [second]}.
            for (JSONObject story : ViewUtils.jsonToJsonList(stories)) {
                String codeId = story.getString("codeEventName");
                if (!storyData.containsKey(codeId)) {
                    storyData.put(codeId, new ArrayList<>());
                }
                storyData.get(codeId).add(story);
            }
            // Each optional key below changes state only when present; an absent key leaves the
            // previous value in InsightsManager.
            if (initData.has("shouldRegisterAttributesEvents")) {
                InsightsManager.getInstance().setInAppEnabled(initData.getBoolean("shouldRegisterAttributesEvents"));
            }
            if (initData.has("shouldEnableFlows")) {
                InsightsManager.getInstance().setPushEnabled(initData.getBoolean("shouldEnableFlows"));
            }
            if (initData.has("searchIntervalMillis")) {
                InsightsManager.getInstance().setPollIntervalMs(initData.getLong("searchIntervalMillis"));
            }
            if (initData.has("scrollIntervalMillis")) {
                InsightsManager.getInstance().setRetryDelayMs(initData.getLong("scrollIntervalMillis"));
            }
            if (initData.has("productColors")) {
                InsightsManager.trackEvent(initData.getJSONObject("productColors"));
            }
            if (initData.has("studyLandscapeWidth")) {
                int studyId = initData.getInt("studyLandscapeWidth");
                InsightsManager.getInstance().setActiveStoryIndex(studyId);
            }
            // The settings store is cleared and refilled, so journeys from an earlier config do
            // not survive. The decision interval defaults to 10, and a DecisionTask is created
            // only when none exists, so a later config cannot change its interval.
            if (initData.has("journeys")) {
                journeys = initData.getJSONArray("journeys");
                InsightsManager.getInstance().getSettingsStore().clear();
                InsightsManager.getInstance().getSettingsStore().saveJourneys(journeys);
                int interval = 10;
                if (initData.has("decisionTaskInterval")) {
                    interval = initData.getInt("decisionTaskInterval");
                }
                if (InsightsManager.getInstance().getUserSession() == null) {
                    InsightsManager.getInstance().setUserSession(new DecisionTask(interval));
                }
            }
            // Flows likewise replace the campaign store's contents.
            if (initData.has("flows")) {
                JSONArray flows = initData.getJSONArray("flows");
                InsightsManager.getInstance().getCampaignStore().clear();
                InsightsManager.getInstance().getCampaignStore().saveFlows(flows);

            }
            if (initData.has("pageCaptureUsers")) {
                try {
                    pageCaptureUsers = initData.getJSONObject("pageCaptureUsers");
                    InsightsManager.getInstance().setCustomData(pageCaptureUsers);
                    // Page capture is started on the main thread after the custom data is stored.
                    new Handler(Looper.getMainLooper()).post(this::startPageCapture);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            String metricEventsType;
            // Without the key, setCampaignStatus is not called at all. Only "ALL" and "SELECTED"
            // create an uploader, with defaults of 100 events and 30 seconds; an existing uploader
            // is kept, so later batch settings are ignored.
            if (initData.has("metricEventsType")) {
                metricEventsType = initData.optString("metricEventsType", "NONE");
                InsightsManager.getInstance().setCampaignStatus(metricEventsType);
                if (metricEventsType.equals("ALL") || metricEventsType.equals("SELECTED")) {
                    int maxEventsBatch = 100;
                    int maxEventsWaitTime = 30;
                    if (initData.has("maxEventsBatch")) {
                        maxEventsBatch = initData.getInt("maxEventsBatch");
                    }
                    if (initData.has("maxEventsWaitTime")) {
                        maxEventsWaitTime = initData.getInt("maxEventsWaitTime");
                    }
                    if (InsightsManager.getInstance().getNotificationManager() == null) {
                        InsightsManager.getInstance().setNotificationManager(new EventBatchUploader(maxEventsBatch, maxEventsWaitTime));
                    }
                    // Only "SELECTED" sets the dismissed and active id sets, from the storedEvents
                    // and storedAttributes arrays.
                    if (metricEventsType.equals("SELECTED")) {
                        storedEvents = initData.optJSONArray("storedEvents");
                        storedAttributes = initData.optJSONArray("storedAttributes");
                        InsightsManager.getInstance().setDismissedCampaignIds(ViewUtils.jsonToStringSet(storedEvents));

                        InsightsManager.getInstance().setActiveCampaignIds(ViewUtils.jsonToStringSet(storedAttributes));
                    }
                }
            }

            if (initData.has("metricEvents")) {
                JSONArray metricEventsList = initData.getJSONArray("metricEvents");
                InsightsManager.getInstance().setSeenCampaignIds(ViewUtils.jsonToStringSet(metricEventsList));
            }
            if (initData.has("sessionLimit")) {
                // The default 0 applies only when the value present cannot be read as an int.
                int maxSessions = initData.optInt("sessionLimit", 0);
                InsightsManager.getInstance().setMaxSessions(maxSessions);
            }
            if (initData.has("minVideoAnalyticsDuration")) {
                InsightsManager.getInstance().setDataVersion(initData.getInt("minVideoAnalyticsDuration"));
            }
            if (initData.has("widgets")) {
                JSONArray widgets = initData.getJSONArray("widgets");
                boolean shouldReloadWidgets = initData.optBoolean("shouldReloadWidgets", false);
                // Widget and feature flag data are written through TaskExecutor tasks rather than
                // on this thread.
                TaskExecutor.executeTask(new WidgetSyncTask(widgets, shouldReloadWidgets));
            }
            if (initData.has("shouldDetectOverlappingFragments")) {
                InsightsManager.setWidgetEnabled(initData.optBoolean("shouldDetectOverlappingFragments", false));
            }
            if (initData.has("shouldAllowConcurrentTriggers")) {
                InsightsManager.getInstance().setSessionStarted(initData.optBoolean("shouldAllowConcurrentTriggers", false));
            }
            if (initData.has("featureFlags")) {
                JSONArray featureFlags = initData.getJSONArray("featureFlags");
                TaskExecutor.executeTask(new PlotlineSyncTask(appContext, featureFlags));
            }
            // These updates run on every successful pass, replacing the screen sets, story data
            // and stored studies with this config's values.
            InsightsManager.getInstance().setExcludedScreens(ViewUtils.jsonToStringSet(excludedScreens));
            InsightsManager.getInstance().setAllowedScreens(ViewUtils.jsonToStringSet(allowedScreens));
            InsightsManager.getInstance().setStoryData(storyData);
            InsightsManager.getInstance().getEventStore().clear();
            InsightsManager.getInstance().getEventStore().saveStudies(studies);
            InsightsManager.getInstance().setOptOut(true);
            InsightsManager.processUserAttributes(new JSONObject());
            // Recorded after the configuration above is in place.
            InsightsManager.recordScreenView("Default: App Open");
            android.util.Log.d("Nimbus", "Nimbus SDK successfully initialized");
            // A malformed server event ends this loop but, through the inner catch, not
            // applyConfig.
            if (initData.has("serverEvents")) {
                try {
                    JSONArray serverEventsArray = initData.getJSONArray("serverEvents");
                    for (int i = 0; i < serverEventsArray.length(); i++) {
                        JSONObject serverEvent = serverEventsArray.getJSONObject(i);
                        InsightsManager.logEvent(serverEvent.getString("eventName"), serverEvent.getJSONObject("properties"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Images are preloaded with no callback; one failure stops the remaining images.
            if (initData.has("res")) {
                try {
                    JSONArray imagesArray = initData.getJSONArray("res");
                    for (int i = 0; i < imagesArray.length(); i++) {
                        String imageSlug = imagesArray.getString(i);
                        UiUtils.loadImageWithCallback(imageSlug, appContext, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each pending listener has its own try, so one throwing does not stop the rest; the
            // list is cleared afterwards.
            List<FailureListener> campaigns = InsightsManager.getInstance().getPendingCampaigns();
            for (FailureListener listener : campaigns) {
                try {
                    listener.onFailure();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            InsightsManager.getInstance().clearPendingCampaigns();
            // Events logged before init are replayed in their original order now that the config
            // is applied, then the buffer is cleared.
            List<Pair<String, JSONObject>> eventBuffer = InsightsManager.getInstance().getEventBuffer();
            for (Pair<String, JSONObject> pair : eventBuffer) {
                InsightsManager.logEvent(pair.first, pair.second);
            }
            InsightsManager.getInstance().clearEventBuffer();
            // User properties collected before init are processed once and then cleared.
            if (InsightsManager.getInstance().getUserProperties().length() > 0) {
                InsightsManager.processUserAttributes(InsightsManager.getInstance().getUserProperties());
                InsightsManager.getInstance().clearUserProperties();
            }
            InsightsManager.getInstance().getPreferences().initialize(appContext);
            // The WebView preload runs unless the config explicitly sets the flag to false.
            if (initData.optBoolean("shouldInitializeWebView", true)) {
                ViewUtils.preloadWebView(appContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
