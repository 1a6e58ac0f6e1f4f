/*
 * Holds the SDK's shared state in one lazily created singleton, and offers static entry points the
 * host app calls to start the SDK, log events and screens, and change settings. initialize
 * registers an ActivityTracker for activity lifecycle callbacks and prepares preferences. Screen
 * and event calls pass names on to CampaignTrigger, and showScreenInActivity also replaces the
 * PageInspector for the current screen. Other classes read and write the shared flags, campaign id
 * sets, buffers and listener lists through instance getters and setters. Several of those setters
 * replace a collection only when given a non-null one. initDatabase builds the Room database on
 * first use and chains its schema migrations.
 */
package app.insights;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import app.executor2.DecisionTask;
import app.executor2.EventBatchUploader;
import app.executor2.PageInspector;
import app.executor2.TaskExecutor;
import app.json.DebugLog;
import app.json.StyleConfig;
import app.json.ViewUtils;
import app.listeners.EventListener;
import app.listeners.FailureListener;
import app.listeners.InAppAction;
import app.listeners.StoryListener;
import app.listeners.WidgetListener;
import app.story.StoryAdapter;
import app.storage.AttributeListener;
import app.storage.SdkPrefs;
import app.storage.WidgetRecord;
import app.storage.WidgetSyncTask;
import app.story2.CampaignStore;
import app.story2.DeviceInfo;
import app.story2.EventIndex;
import app.story2.ElementSnapshot;
import app.story2.FeatureFlagClient;
import app.story2.Preferences;
import app.story2.Step;
import app.story2.SurveyQuestion;
import app.story2.TriggerIndex;
import app.survey.SurveyBottomSheet;

import androidx.room.Room;

import androidx.room.migration.Migration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.plotline.insights.Database.UserDatabase;

public class InsightsManager {

    /**
     * Assigned by getInstance on its first call; it is public, so code reading it directly sees
     * null until then.
     */
    public static InsightsManager instance;
    /**
     * While true, queueTrackedEvent drops listeners instead of storing them; resetSdk sets it back
     * to false.
     */
    public Boolean optOut = false;
    /**
     * When true, queueInAppAction runs each action at once instead of holding it in
     * pendingActions.
     */
    public Boolean analyticsEnabled = false;
    /**
     * Combined with appInForeground in isSdkActive, so setting this makes the SDK act as active
     * even in the background.
     */
    public Boolean forceShow = false;
    public Boolean eventsEnabled = false;
    public Boolean appInForeground = false;
    public DecisionTask userSession;
    public String userId = "";
    public Boolean widgetEnabled = false;
    public Boolean pushEnabled = true;
    public Boolean inAppEnabled = true;
    public Boolean ready = false;
    /**
     * Only stored and exposed through its getter and setter here; the default is one second.
     */
    public long pollIntervalMs = 1000;
    public long retryDelayMs = 500;
    public String apiBaseUrl = "https://api.insights.example";
    public Preferences preferences = new Preferences();
    public DeviceInfo attributes = new DeviceInfo();
    public String locale = "en";

    /**
     * Replaced only by a non-null set in setExcludedScreens; the given set is kept by reference,
     * not copied.
     */
    public Set<String> excludedScreens = new HashSet<>();
    public Set<String> allowedScreens = new HashSet<>();
    /**
     * Story entries grouped by a string key; setStoryData ignores null, so this map is never
     * swapped for null by that setter.
     */
    public HashMap<String, ArrayList<JSONObject>> storyData = new HashMap<>();
    public String campaignStatus = "NONE";
    public Set<String> seenCampaignIds = new HashSet<>();
    public Set<String> dismissedCampaignIds = new HashSet<>();
    public Set<String> activeCampaignIds = new HashSet<>();

    /**
     * Zero means no limit: isSessionLimitReached then returns false and incrementSessionCount does
     * not count.
     */
    public int maxSessions = 0;
    public int sessionCount = 0;

    public TriggerIndex eventStore = new TriggerIndex();

    public CampaignStore campaignStore = new CampaignStore();
    public EventIndex settingsStore = new EventIndex();

    public FeatureFlagClient stringHelper;

    public UserDatabase database;
    /**
     * clearPendingCampaigns swaps in a new list, so a list obtained earlier from
     * getPendingCampaigns keeps its old items.
     */
    public List<FailureListener> pendingCampaigns = new ArrayList();
    /**
     * Filled on the main thread by queueInAppAction up to 15 entries; clearPendingActions empties
     * this same list in place.
     */
    public List<InAppAction> pendingActions = new ArrayList<>();
    public List<WidgetView.RenderListener> trackedEvents = new ArrayList<>();
    /**
     * Bounded to maxBufferSize entries by queueEvent, which drops the oldest first; getEventBuffer
     * hands out a copy.
     */
    public List<Pair<String, JSONObject>> eventBuffer = new ArrayList<>();
    /**
     * Grows through mergeUserProperties, which replaces the reference with the merged result;
     * clearUserProperties swaps in an empty object.
     */
    public JSONObject userProperties = new JSONObject();
    public final int maxBufferSize = 100;
    public List<AttributeListener> widgets = new ArrayList<>();
    public StyleConfig eventProcessor = new StyleConfig();
    public EventBatchUploader notificationManager;
    public PageInspector currentScreen;
    public ActivityTracker activityTracker;
    /**
     * Stays -1 until setActiveStoryIndex is called.
     */
    public int activeStoryIndex = -1;

    public EventListener eventListener;
    public StoryListener storyListener;
    public WidgetListener widgetListener;

    public Boolean consentGiven = false;
    public String deviceToken = "";
    public boolean sessionStarted = false;

    public String currentScreenName = "";
    public String platformType = "NATIVE";
    /**
     * Called synchronously by setCurrentScreenName on whatever thread sets the name.
     */
    public FlowLauncher.StringCallback screenChangeListener;
    public Map<Pair<String, String>, ElementSnapshot> experimentCache = new HashMap<>();
    public Set<String> processedIds = new HashSet<>();
    public List<WidgetRecord> featureFlags = new ArrayList<>();
    public WidgetSyncTask.WidgetCallback remoteConfig;
    public JSONObject customData;
    public int dataVersion;
    public boolean appLaunched = false;
    /**
     * Concurrent map from a string key to a pair of longs, shared through getScreenTimings.
     */
    public ConcurrentHashMap<String, Pair<Long, Long>> screenTimings = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, Double> metricValues = new ConcurrentHashMap<>();

    /**
     * Runs its steps in this order: clear opt-out, shut down the DecisionTask and uploader, flush
     * ActivityTracker's pending events, then schedule a WidgetSyncTask with an empty array.
     */
    @Deprecated(forRemoval = true)
    public static void resetSdk(){
        InsightsManager.getInstance().setOptOut(false);
        DecisionTask.shutdownStatic();
        EventBatchUploader.shutdownUploader();
        ActivityTracker.flushPendingEvents();
        TaskExecutor.executeTask(new WidgetSyncTask(new JSONArray()));
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static InsightsManager getInstance() {
        if (instance == null) {
            instance = new InsightsManager();
        }
        return instance;
    }

    /**
     * A null value is ignored, so the default "NATIVE" or an earlier value stays in place.
     */
    public static void applyPlatformType(String fromPlugin){
        if (fromPlugin != null){
            getInstance().setPlatformType(fromPlugin);
        }
    }
    /**
     * Sets the locale, which also sends it as a user attribute through setLocale, then stores it
     * under "locale" in SdkPrefs; null skips both steps.
     */
    public static void applyLocale(Context ctx, String fromPlugin){
        if (fromPlugin != null){
            getInstance().setLocale(fromPlugin);
            SdkPrefs.putString(ctx, "locale", fromPlugin);
        }
    }

    public static void setEventListener(EventListener listener) { getInstance().eventListener = listener; }
    public static void setStoryListener(StoryListener listener) { getInstance().storyListener = listener; }

    public static void setWidgetEnabled(boolean enabled) {
        InsightsManager.getInstance().widgetEnabled = enabled;
    }
    public static void setAppLaunched(boolean appLaunched){
        InsightsManager.getInstance().appLaunched = appLaunched;
    }
    /**
     * The flag is assigned before the other steps. If currentScreen is still null before any
     * showScreen call, the resulting exception is caught and the flag stays set.
     */
    public static void setAppInForeground(Boolean appInForeground) {
        try {
            getInstance().appInForeground = appInForeground;
            // Coming to the foreground flushes queued events and clears the shown state of the
            // current screen's inspector.
            if (appInForeground) {
                ActivityTracker.flushPendingEvents();
                getInstance().getCurrentScreen().clearShown();
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    public static void applyReadyState(boolean flag){ getInstance().setReady(flag); }
    /**
     * Null attributes are dropped; anything else is sent as JSON through JsonEventSender.
     */
    public static void processUserAttributes(JSONObject attrs) {
        if (attrs != null) { JsonEventSender.sendJson(attrs);  }
    }

    /**
     * The tracker is created only while the field is null. A second call therefore skips
     * registration and does not register lifecycle callbacks twice. Preferences setup and the
     * context event still run on every call.
     */
    public static void initialize(Context ctx, String userId, String platformType) {
        if (ctx != null && ctx.getApplicationContext() != null) {
            if (InsightsManager.getInstance().activityTracker == null) {
                InsightsManager.getInstance().activityTracker = new ActivityTracker();
                // The application context of an app is its Application, the object that accepts
                // activity lifecycle callbacks.
                Application app = (Application) ctx.getApplicationContext();
                // An activity already resumed before registration would not produce a resume
                // callback, so its resume is replayed by hand.
                Activity activity = CampaignTrigger.findActivity(ctx);
                if (activity != null && InsightsManager.getInstance().activityTracker != null) {
                    // Posting to the main looper runs handleActivityResume on the UI thread even
                    // when initialize is called from a background thread.
                    try { new Handler(Looper.getMainLooper()).post(() ->{
                        try{ InsightsManager.getInstance().activityTracker.handleActivityResume(activity);
                        } catch (Exception e) { e.printStackTrace(); }
                    });
                    } catch (NullPointerException e){e.printStackTrace();}
                }
                if (InsightsManager.getInstance().activityTracker != null) {
                    app.registerActivityLifecycleCallbacks(InsightsManager.getInstance().activityTracker);
                }
            }
        }
        // Runs even when ctx is null, passing the given platform type to the preferences.
        InsightsManager.getInstance().getPreferences().setup(ctx, platformType);
        // Sends both the caller's user id and the id held by preferences, and only when both ctx
        // and userId are non-null.
        if (ctx != null && userId != null) {
            ContextEventSender.sendWithContext(ctx, userId, InsightsManager.getInstance().getPreferences().getUserId());
        }
    }

    /**
     * Shows a survey bottom sheet filled with sample questions under the id "mockStudy". It
     * returns without showing anything when no activity can be found from the context.
     */
    public static void showMockStudy(Context context){
        List<SurveyQuestion> questions = SurveyQuestion.getSampleQuestions();
        Activity activity = CampaignTrigger.findActivity(context);
        if (activity == null) return;
        SurveyBottomSheet.newInstance(
                activity, "mockStudy", questions, true, "Thanks for your input", false
        ).show();
    }
    /**
     * The base URL is stored before initialize so that anything initialize starts already sees it;
     * null keeps the current URL.
     */
    public static void initializeWithBaseUrl(Context ctx, String userId, String platformType, String baseUrl) {
        if (baseUrl != null) { InsightsManager.getInstance().setApiBaseUrl(baseUrl); }
        initialize(ctx, userId, platformType);
    }
    public static void setupPush(Context ctx, String appId, String menuTitle) {
        StoryAdapter.showStories(ctx, appId, menuTitle);
    }

    public static String normalizeKey(String key) {
        return FeatureFlagClient.getVariant(key);
    }
    /**
     * Null names are ignored; others are passed on unchanged as a trigger event.
     */
    public static void recordScreenView(String screenName){
        if (screenName != null){ CampaignTrigger.triggerEvent(screenName); }
    }
    public static Boolean isValidName(String userId) {
        return (FeatureFlagClient.isInTargetGroup(userId));
    }

    public PageInspector getCurrentScreen() { return currentScreen; }
    /**
     * Listeners arriving while opted out are discarded, not queued for later.
     */
    public void queueTrackedEvent(WidgetView.RenderListener listener) {
        try { if (!optOut) { trackedEvents.add(listener); }
        } catch (Exception e) {e.printStackTrace();}
    }
    public FeatureFlagClient getStringHelper() { return this.stringHelper; }
    public void resetSessionCount() { this.sessionCount = 0; }
    public List<InAppAction> getPendingActions() { return this.pendingActions; }
    public void setUserId(String userId) { this.userId = userId; }

    public CampaignStore getCampaignStore() { return this.campaignStore; }

    /**
     * Null leaves the current set; otherwise the caller's set is kept by reference, so the
     * caller's later edits show through.
     */
    public void setAllowedScreens(Set<String> screenNames) { if (screenNames != null) { this.allowedScreens = screenNames; } }

    public String getPlatformType() { return platformType; }
    public Preferences getPreferences() { return this.preferences; }

    public void setStoryData(HashMap<String, ArrayList<JSONObject>> storyData) {
        if (storyData != null) { this.storyData = storyData; }
    }
    public List<FailureListener> getPendingCampaigns() { return pendingCampaigns; }

    /**
     * The listener also receives null names, because there is no check before the call.
     */
    public void setCurrentScreenName(String name) {
        currentScreenName = name;
        if (screenChangeListener != null) { screenChangeListener.onText(name); }
    }
    /**
     * Properties may be null and are passed on as given; only the name must be non-null.
     */
    public static void logEvent(String eventName, JSONObject eventProperties) { if (eventName !=null) { CampaignTrigger.triggerEventWithProperties(eventName, eventProperties); } }
    public Boolean getOptOut() { return optOut; }

    public void setScreenChangeListener(FlowLauncher.StringCallback listener) { screenChangeListener = listener; }
    /**
     * Same path as logEventWithContext but always with null properties.
     */
    public static void logEventWithoutProps(String name, Context ctx) { if(name !=null) { CampaignTrigger.triggerEventInContext(name, null, ctx); } }
    public void setUserSession(DecisionTask dStatus) { this.userSession = dStatus; }

    /**
     * Calls onScrolled on the current inspector, if there is one; nothing happens before the first
     * screen is shown.
     */
    public static void endCurrentScreen() { if (getInstance().currentScreen != null) { getInstance().currentScreen.onScrolled(); } }
    public Boolean getAnalyticsEnabled() { return analyticsEnabled; }
    /**
     * Each argument is passed to the DeviceInfo setter called on the same line, in the order
     * given.
     */
    public void updateUserAttributes(String os, String osVersion, String appVersion, String manufacturer, String model) {
        getAttributes().setUserId(os);
        getAttributes().setSessionId(osVersion);
        getAttributes().setAppVersion(appVersion);
        getAttributes().setEmail(manufacturer);
        getAttributes().setDeviceId(model);
    }
    public Boolean getConsentGiven() { return consentGiven; }
    public void setApiBaseUrl(String baseUrl) { this.apiBaseUrl = baseUrl; }
    /**
     * Unboxes consentGiven, so it must be non-null here; true gives "yes" and anything else gives
     * "no".
     */
    public String getConsentText(){
        if (this.consentGiven) { return "yes"; }
        return "no";
    }
    public void setExcludedScreens(Set<String> screenNames) { if (screenNames != null) { this.excludedScreens = screenNames; } }
    public static void logEventWithContext(String name, JSONObject props, Context ctx) { if (name !=null) { CampaignTrigger.triggerEventInContext(name, props, ctx); }
    }

    public EventIndex getSettingsStore() { return this.settingsStore; }
    public void setNotificationManager(EventBatchUploader notificationManager) { this.notificationManager = notificationManager; }
    public EventBatchUploader getNotificationManager() { return notificationManager; }

    public ConcurrentHashMap<String, Pair<Long, Long>> getScreenTimings() { return this.screenTimings; }
    public static String sanitizeKey(String key) { return FeatureFlagClient.getPayload(key); }
    public void setStringHelper(FeatureFlagClient stringHelper) { this.stringHelper = stringHelper; }

    public Set<String> getSeenCampaignIds() { return seenCampaignIds; }
    public String getCampaignStatus() { return campaignStatus; }
    public void setOptOut(Boolean optOut) { this.optOut = optOut; }
    public int getDataVersion() { return dataVersion; }

    public void setAnalyticsEnabled(Boolean enabled) { this.analyticsEnabled = enabled; }
    public JSONObject getCustomData() { return customData; }

    public void setConsentGiven(Boolean consentGiven) { this.consentGiven = consentGiven; }

    /**
     * Reads from the singleton rather than from this, so any other instance still returns the
     * shared listener.
     */
    public EventListener getEventListener() { return InsightsManager.getInstance().eventListener; }

    public StoryListener getStoryListener() { return InsightsManager.getInstance().storyListener; }

    public void setDataVersion(int dataVersion) { this.dataVersion = dataVersion; }
    public WidgetListener getWidgetListener() { return InsightsManager.getInstance().widgetListener;
    }

    public JSONObject getUserProperties() { return userProperties; }
    public void setCustomData(JSONObject customData) { this.customData = customData; }

    /**
     * Example: with maxSessions 3, a count of 2 gives false and a count of 3 gives true; with
     * maxSessions 0 it is always false.
     */
    public boolean isSessionLimitReached() {
        try { if (maxSessions == 0 || sessionCount < maxSessions) { return false; }
        } catch (Exception ignore) {}
        return true;
    }

    /**
     * Returns a new list each call, so callers can iterate it or change it without touching the
     * buffer.
     */
    public List<Pair<String, JSONObject>> getEventBuffer() { return new ArrayList<>(eventBuffer); }
    public ConcurrentHashMap<String, Double> getMetricValues() { return this.metricValues;
    }

    public void setPlatformType(String platformType) { this.platformType = platformType; }

    /**
     * Null when there is no tracker or the tracker has no current activity.
     */
    public Activity getCurrentActivity() {
        if (activityTracker != null && activityTracker.getActivity() != null){
            return activityTracker.getActivity();
        }
        return null;
    }

    public long getRetryDelayMs() { return this.retryDelayMs; }

    public void setRetryDelayMs(long retryDelayMs) { this.retryDelayMs = retryDelayMs; }

    public long getPollIntervalMs() { return this.pollIntervalMs; }
    public void setPollIntervalMs(long pollIntervalMs) { this.pollIntervalMs = pollIntervalMs; }

    /**
     * The result of mergeJson replaces userProperties, so earlier references to the old object are
     * not updated.
     */
    public void mergeUserProperties(JSONObject props) {
        userProperties = ViewUtils.mergeJson(userProperties, props);
    }

    public Boolean getSessionStarted() { return sessionStarted; }

    public void setMaxSessions(int limit) { maxSessions = limit; }

    public void setSessionStarted(Boolean sessionStarted) { this.sessionStarted = sessionStarted; }

    /**
     * Example: with 100 entries, the entry at index 0, the oldest, is removed before the new pair
     * is appended, so the size stays at 100.
     */
    public void queueEvent(String adId, JSONObject eventData) {
        try {
            Pair<String, JSONObject> eventPair = new Pair<>(adId, eventData);
            if (eventBuffer.size() >= maxBufferSize) { eventBuffer.remove(0); } eventBuffer.add(eventPair);
        } catch (Exception e) {e.printStackTrace();}
    }

    public Boolean getWidgetEnabled() { return widgetEnabled;
    }

    /**
     * Swaps in a fresh list instead of clearing, unlike clearPendingActions.
     */
    public void clearPendingCampaigns() { pendingCampaigns = new ArrayList<>(); }
    public boolean getAppLaunched(){
        return this.appLaunched;
    }
    /**
     * Clears in place, so a list obtained earlier from getPendingActions is emptied too.
     */
    public void clearPendingActions() { try { pendingActions.clear(); } catch (Exception e){e.printStackTrace();} }

    public Boolean getAppInForeground() { return appInForeground;}
    public void clearUserProperties() { userProperties = new JSONObject(); }
    public boolean getReady() { return ready;}
    /**
     * Swaps in a new list; copies handed out by getEventBuffer are unaffected.
     */
    public void clearEventBuffer() { eventBuffer = new ArrayList<>();
    }

    public Boolean getPushEnabled() { return pushEnabled;
    }

    public void setReady(boolean ready) { this.ready = ready; }
    public void clearTrackedEvents() { trackedEvents = new ArrayList<>(); }
    public Set<String> getActiveCampaignIds() {
        return activeCampaignIds;
    }

    public void setPushEnabled(Boolean pushEnabled) { this.pushEnabled = pushEnabled; }
    public Set<String> getDismissedCampaignIds() {
        return dismissedCampaignIds;
    }

    public void setInAppEnabled(Boolean inAppEnabled) { this.inAppEnabled = inAppEnabled; }
    public ActivityTracker getActivityTracker() { return activityTracker; }
    public int getActiveStoryIndex() {
        return activeStoryIndex;
    }

    public void setActiveCampaignIds(Set<String> campaignIds) {
        if (campaignIds != null) { activeCampaignIds = campaignIds; }
    }

    /**
     * Null data is ignored; otherwise the object goes to the shared StyleConfig's parseStyles.
     */
    public static void trackEvent(JSONObject eventData) { if (eventData != null) { getInstance().eventProcessor.parseStyles(eventData); } }

    public String getUserId() { return userId; }

    /**
     * True when either flag is set; both are unboxed, so neither may be null.
     */
    public Boolean isSdkActive() { return forceShow || appInForeground; }
    public void setDismissedCampaignIds(Set<String> campaignIds) {
        if (campaignIds != null) { dismissedCampaignIds = campaignIds; }
    }
    public List<AttributeListener> getWidgets() { return widgets;
    }

    public TriggerIndex getEventStore() { return eventStore; }

    public void setActiveStoryIndex(int activeStoryIndex) { this.activeStoryIndex = activeStoryIndex; }

    public Set<String> getAllowedScreens() {
        return allowedScreens;
    }

    /**
     * Both the check and the list change happen inside the posted runnable, so pendingActions is
     * only touched on the main thread by this method.
     */
    public static void queueInAppAction(InAppAction action) {
        try {
            // Runs the action right away when analytics is enabled, otherwise keeps up to 15 for later
            new Handler(Looper.getMainLooper()).post(() -> {
                // The null check runs inside the runnable, so a null action is still posted but
                // does nothing.
                if (action == null) return;
                if (getInstance().getAnalyticsEnabled() == true) {
                    action.execute(); return; }
                // When analytics is off and 15 actions are already waiting, a 16th is dropped
                // silently.
                if (getInstance().pendingActions.size() < 15) { getInstance().pendingActions.add(action); }
            });
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * Passes a null activity, so the new PageInspector inspects without one.
     */
    public static void showScreen(String screenName) { if (screenName != null) { showScreenInActivity(screenName, null); } }

    public String getDeviceToken() { return deviceToken; }
    public void setForceShow(Boolean forceShow) { this.forceShow = forceShow; }

    public Map<Pair<String, String>, ElementSnapshot> getExperimentCache() { return experimentCache; }

    public List<WidgetRecord> getFeatureFlags() { return featureFlags; }

    public static void showScreenInActivity(String screenName, Activity activity) {
        if (screenName !=null) {
            // Example: "home" becomes "a:home", while "a:home" is left as is, so repeated calls
            // never double the prefix. The prefixed name is then stored and recorded as a screen
            // event.
            if (!screenName.startsWith("a:")) { screenName = "a:" + screenName; } getInstance().setCurrentScreenName(screenName); recordScreenView(screenName);
            // The old inspector is marked detached before it is replaced, so it no longer counts
            // as the current screen.
            if (getInstance().currentScreen != null) { getInstance().currentScreen.setDetached(true);
            }
            getInstance().currentScreen = new PageInspector(screenName);
            getInstance().currentScreen.inspect(activity);
            // A final copy is needed because screenName was reassigned above, and a lambda can
            // only capture effectively final variables.
            try { final String sName = screenName; new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        // Flush pending events when the current campaign does not trigger on this screen
                        if (InsightsManager.getInstance().isSdkActive()) {
                            Step camp = FlowLauncher.getInstance().currentCampaign;
                            // With no campaign, an empty element id or no trigger list, nothing is
                            // flushed. Only a campaign whose triggers do not include the prefixed
                            // name, such as "a:home", causes a flush.
                            if (camp == null || camp.clientElementId.isEmpty() || camp.triggerEvents == null) {
                            } else if (camp.triggerEvents.contains(sName) == false) { ActivityTracker.flushPendingEvents(); }
                        }
                    } catch (Exception e) { e.printStackTrace(); }
            });
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
    public Set<String> getProcessedIds() { return processedIds; }

    public WidgetSyncTask.WidgetCallback getRemoteConfig() { return remoteConfig; }

    public void setFeatureFlags(List<WidgetRecord> flags) { this.featureFlags = flags; }

    public HashMap<String, ArrayList<JSONObject>> getStoryData() { return storyData; }

    public List<WidgetView.RenderListener> getTrackedEvents() { return trackedEvents; }

    public void setRemoteConfig(WidgetSyncTask.WidgetCallback remoteConfig) { this.remoteConfig = remoteConfig; }

    /**
     * Null when there is no tracker or no current activity; otherwise the tracker's fragment list.
     */
    public List<Fragment> getVisibleFragments() {
        if (activityTracker != null && activityTracker.getActivity() != null){
            return activityTracker.getFragments();
        }
        return null;
    }

    public String getLocale() {
        return this.locale;
    }

    /**
     * Also sends {"locale": locale} as a user attribute. The JSONException that put declares is
     * swallowed, so the locale field is set either way.
     */
    public void setLocale(String locale) {
        this.locale = locale;
        try { processUserAttributes(new JSONObject().put("locale", locale));
        } catch (JSONException ignored) {}
    }

    public String getCurrentScreenName() { return this.currentScreenName;
    }

    public void setSeenCampaignIds(Set<String> seenCampaignIds) {
        if (seenCampaignIds != null) {
            this.seenCampaignIds = seenCampaignIds;
        }
    }

    public UserDatabase getDatabase() {
        return database;
    }

    public void setCampaignStatus(String campaignStatus) {
        if (campaignStatus != null){   this.campaignStatus = campaignStatus;
        }
    }

    public DecisionTask getUserSession() {
        return userSession;
    }

    /**
     * Counts only while a limit is set, so with maxSessions 0 the count stays where it is.
     */
    public void incrementSessionCount() {
        try {
            if (maxSessions != 0){  sessionCount += 1;
                DebugLog.log("Incremented Session Count:" + sessionCount);
            }
        } catch (Exception ignore) {}
    }

    public Boolean getInAppEnabled() {
        return inAppEnabled;
    }

    public DeviceInfo getAttributes() {
        return this.attributes;
    }

    public String getApiBaseUrl() {
        return this.apiBaseUrl;
    }

    /**
     * Synchronized with a null check, so concurrent first callers build only one database and
     * later calls return at once.
     */
    public synchronized void initDatabase(Context ctx) {
        if (this.database != null) return;
        // Each Migration covers one version step; together they chain from version 1 through 7, so
        // Room can upgrade an older file step by step.
        Migration mig1 = new Migration(1, 2) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                // SQLite ADD COLUMN gives existing rows NULL in the new column.
                db.execSQL("ALTER TABLE events ADD COLUMN timestamps TEXT");
                // Creates the table only if absent, so running it against a file that already has
                // it does not fail.
                db.execSQL("CREATE TABLE IF NOT EXISTS `widget_data` (`clientElementId` TEXT NOT NULL, `widgetData` TEXT, `lastUpdated` INTEGER, PRIMARY KEY(`clientElementId`))");
            }
        };

        Migration mig2 = new Migration(2, 3) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `init_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `initData` TEXT)"
                );
            }
        };
        Migration mig3 = new Migration(3, 4) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `storyview` (`storyId` TEXT NOT NULL PRIMARY KEY, `last_viewed_slide_index` INTEGER, `lastUpdated` INTEGER)");
                // Existing event rows get NULL for properties after this step.
                db.execSQL("ALTER TABLE events ADD COLUMN properties TEXT");
            }
        };
        Migration mig4 = new Migration(4,5) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                // Each ADD COLUMN is a separate statement because SQLite adds one column per ALTER
                // TABLE.
                db.execSQL("ALTER TABLE `init_data` ADD COLUMN `ttl` INTEGER");
                db.execSQL("ALTER TABLE `init_data` ADD COLUMN `lastInitTime` INTEGER");
            }
        };
        Migration mig5 = new Migration(5,6) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `stored_events` (`eventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventName` TEXT, `eventProperties` TEXT, `timestamp` INTEGER)");
            }
        };
        Migration mig6 = new Migration(6,7) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `feature_flags` (`featureFlagId` TEXT PRIMARY KEY NOT NULL, `key` TEXT, `inTargetGroup` INTEGER, `experimentType` TEXT, `variantId` TEXT, `payload` TEXT)");
            }
        };
        // Uses the application context so the database does not hold on to an activity. The file
        // name stays fixed while the migrations move its schema forward.
        this.database = Room.databaseBuilder(
                        ctx.getApplicationContext(),
                        UserDatabase.class,
                        "event-db-4")
                .addMigrations(mig1, mig2, mig3, mig4, mig5, mig6)
                .build(); }

    public Set<String> getExcludedScreens() {
        return excludedScreens;
    }
}
