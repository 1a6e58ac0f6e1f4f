/*
 * Static wrappers around the UserSession Retrofit service that send the SDK's server traffic:
 * init, push token registration, tracking of stories, flows, push notifications and study answers,
 * attribute, consent and feature flag updates, batched events, page registration and screenshot
 * upload. Every server call except the raw file upload carries the map from getCommonParams plus a
 * request body serialised from an org.json object. If a put fails, the error is printed and the
 * partly built body is still sent. Calls are enqueued asynchronously and most results are ignored;
 * flow tracking feeds a returned next flow into the campaign store, while initialize,
 * fetchEligibleContent, uploadScreenshot and sendBatchedEvents report back through JsonCallback or
 * ResultListener.
 */
package plotline.sdk;

import app.insights.InsightsManager;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import app.storage.AttributeEntity;
import app.storage.CountRecord;
import app.storage.InitDataFetchTask;
import app.storage.SdkPrefs;

import app.media.UiUtils;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import app.json.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.executor2.AttributesFetchTask;
import executor.FileCleanupTask;
import app.executor2.TaskExecutor;

import app.story2.Campaign;
import app.story2.Flow;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiRequests {
    /**
     * Builds a fresh map on each call from the manager singleton's current state. The context is
     * used only as a fallback source for the api key and app version from SdkPrefs, so passing
     * null, as most callers here do, sends whatever the manager holds, which may be empty strings.
     */
    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();

        InsightsManager sdk = InsightsManager.getInstance();
        // The api-key entry comes from getUserId; only when that is empty and a context is given
        // is the stored "apiKey" preference used instead.
        String apiKey = sdk.getUserId();
        if (apiKey.isEmpty() && context != null) {
            apiKey = SdkPrefs.getString(context, "apiKey", "");
        }
        params.put("api-key", apiKey);

        String refId = sdk.getPreferences().getRefId();
        // ref-id is left out of the map when empty rather than sent blank.
        if (!refId.isEmpty())
            params.put("ref-id", refId);

        String deviceId = sdk.getPreferences().getDeviceId();
        params.put("device-id", deviceId);

        // A failure to read the default timezone only drops this key; the rest of the map is still
        // built.
        try {
            String timezone = TimeZone.getDefault().getID();
            params.put("timezone", timezone);
        } catch (Exception ignored) {}

        String locale = InsightsManager.getInstance().getLocale();
        params.put("locale", locale);

        String sdkVersion = sdk.getAttributes().getSdkVersion();
        params.put("sdk", sdkVersion);

        String platform = sdk.getAttributes().getPlatform();
        params.put("platform", platform);

        String appVersion = sdk.getAttributes().getAppVersion();
        if (appVersion.isEmpty() && context != null) {
            appVersion = SdkPrefs.getString(context, "appVersion", "");
        }

        params.put("app-version", appVersion);

        String consent = InsightsManager.getInstance().getConsentText();
        // The consent text is sent under the "test-user" key.
        params.put("test-user", consent);

        // Screen values are sent as strings; for example, is-tablet becomes "true" or "false".
        String screenHeightDp = String.valueOf(UiUtils.getScreenHeightDp());
        params.put("screen-height-dp", screenHeightDp);

        String screenWidthDp = String.valueOf(UiUtils.getScreenWidthDp());
        params.put("screen-width-dp", screenWidthDp);

        String screenOrientation = ViewUtils.getOrientation();
        params.put("screen-orientation", screenOrientation);

        String isTablet = String.valueOf(ViewUtils.isTablet());
        params.put("is-tablet", isTablet);

        String screenDensity = String.valueOf(ViewUtils.getDensity());
        params.put("screen-density", screenDensity);

        return params;
    }

    /**
     * Sends an empty JSON object as the body. A response with a body is ignored, and only a
     * missing body with an error body is logged.
     */
    public static void removePageCaptureUser() {
        Retrofit apiClient = ApiClientProvider.getClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        InsightsManager sdk = InsightsManager.getInstance();

        JSONObject dataJson = new JSONObject();

        userSessionApi.removePageCaptureUser(getCommonParams(null), dataJson.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // The try guards reading the error body, which can throw IOException.
                try {
                    if(response.body() == null) {
                        if(response.errorBody() != null) {
                            logError("Remove Page Capture User API", response.errorBody().string());
                        }
                        return;
                    }
                } catch (Exception e) {
                    logError("Remove Page Capture User API", e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                if(t != null) {
                    logError("Remove Page Capture User API", t.toString());
                }
            }
        });
    }

    /**
     * Does nothing unless the stored "endpoint" preference is non-empty. The base URL is then set
     * from that endpoint so that a client built by this call points at it. The token is sent
     * unless it matches the stored token for this platform and the user recorded at the last
     * successful registration is still current.
     */
    public static void registerPushToken(Context context, final String token, final String platform) {
        InsightsManager sdk = InsightsManager.getInstance();
        sdk.getPreferences().load(context);
        String endpoint = SdkPrefs.getString(context, "endpoint", "");
        // The key is per platform, so platform "fcm" reads "lastKnownUserIdfcm" and each platform
        // remembers its own user.
        String lastKnownUserIdKey = "lastKnownUserId" + platform;
        String lastKnownUserId = SdkPrefs.getString(context, lastKnownUserIdKey, "");
        if(endpoint.isEmpty())
            return;

        InsightsManager.getInstance().setApiBaseUrl(endpoint);

        String oldPushToken = "";
        // Only the two recognised platform values have a stored token. Any other value leaves
        // oldPushToken as "", so the skip check below can only pass when the token itself is "".
        switch (platform) {
            case "fcm":
                oldPushToken =
                        SdkPrefs.getString(context, "fcmToken", "");
                break;
            case "huawei":
                oldPushToken =
                        SdkPrefs.getString(context, "huaweiToken", "");
                break;
        }

        boolean registrationPending = true;

        // Skip registration when the token is unchanged and was registered for the same user
        if(oldPushToken.equals(token)) {
            if(sdk.getPreferences().isCurrentUser(lastKnownUserId)) {
                registrationPending = false;
            }
        }

        if(registrationPending) {
            JSONObject dataJson = new JSONObject();

            try {
                dataJson.put("token", token);
                dataJson.put("platform", platform);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Retrofit apiClient = ApiClientProvider.getClient();
            UserSession userSessionApi = apiClient.create(UserSession.class);

            userSessionApi.registerPushToken(getCommonParams(context), dataJson.toString()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Stored state changes only on a 2xx response, so a failure or error status
                    // leaves the old token in place and the next call retries.
                    if (response.isSuccessful()) {
                        switch (platform) {
                            case "fcm":
                                SdkPrefs.putString(context, "fcmToken", token);
                                break;
                            case "huawei":
                                SdkPrefs.putString(context, "huaweiToken", token);
                                break;
                        }

                        JSONObject data = new JSONObject();
                        try {
                            data.put("platform", platform);
                            data.put("token", token);
                        } catch (JSONException ignored) {}

                        InsightsManager.logEvent("Default: Push Token Registered", data);
                        // Written last and only on success; this is the value the isCurrentUser
                        // check above compares against on later calls.
                        SdkPrefs.putString(context, "lastKnownUserId" + platform, sdk.getPreferences().getCurrentUserId());
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {}
            });
        }
    }

    /**
     * Needs both the stored endpoint and the stored app version; if either is empty, neither the
     * server call nor the local event happens. The server result is ignored, and the local event
     * is sent regardless of it.
     */
    public static void trackPushNotification(Context context, String notificationId, String campaignId, String actionType) {
        InsightsManager.getInstance().getPreferences().load(context);
        String endpoint = SdkPrefs.getString(context, "endpoint", "");
        String appVersion = SdkPrefs.getString(context, "appVersion", "");

        if(endpoint.isEmpty() || appVersion.isEmpty())
            return;

        InsightsManager.getInstance().setApiBaseUrl(endpoint);

        JSONObject trackingObject = new JSONObject();

        try {
            trackingObject.put("campaignId", campaignId);
            trackingObject.put("notificationId", notificationId);
            trackingObject.put("actionType", actionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Retrofit apiClient = ApiClientProvider.getClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        userSessionApi.trackPushNotification(getCommonParams(context), trackingObject.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

            }
        });

        try {
            String eventName;
            JSONObject attributes = new JSONObject();
            attributes.put("campaignId", campaignId);
            attributes.put("notificationId", notificationId);
            // "show" yields the shown event without an actionType attribute; any other value, for
            // example "dismiss", yields the clicked event and records the actionType. A null
            // actionType throws here, is caught, and no event is sent.
            if (actionType.equals("show")) {
                eventName = "Plotline Push Notification Shown";
            } else {
                eventName = "Plotline Push Notification Clicked";
                attributes.put("actionType", actionType);
            }

            ViewUtils.sendEvent(eventName, attributes, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the long client. The body is {"granted": value} built from the Boolean argument, and
     * the response is ignored.
     */
    public static void updateConsent(Boolean consentGranted) {
        Retrofit apiClient = ApiClientProvider.getLongClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        InsightsManager sdk = InsightsManager.getInstance();

        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("granted", consentGranted);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userSessionApi.updateConsent(getCommonParams(null), bodyParams.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Reports a control-group assignment as a "show" action whose stepId equals the flowId, with
     * an empty action and isCompleted false. It then sends the local assignment event carrying
     * that flow's legacy payload.
     */
    public static void trackFlowAssignment(final String flowId) {
        Retrofit apiClient = ApiClientProvider.getClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        InsightsManager sdk = InsightsManager.getInstance();

        JSONObject trackingObject = new JSONObject();

        try {
            trackingObject.put("flowId", flowId);
            trackingObject.put("stepId", flowId);
            trackingObject.put("actionType", "show");
            trackingObject.put("action", "");
            trackingObject.put("isCompleted", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userSessionApi.trackAction(getCommonParams(null), trackingObject.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // A response may carry data.nextFlow. That object is wrapped in a one-element
                // array and added to the campaign store. If either key is missing, getJSONObject
                // throws and the exception is printed, so nothing is added.
                if (response.body() == null) return;

                try {
                    String responseBody = response.body().string();
                    JSONObject jsonObj = new JSONObject(responseBody);
                    JSONObject flow = jsonObj.getJSONObject("data").getJSONObject("nextFlow");
                    JSONArray json = new JSONArray();
                    json.put(flow);
                    InsightsManager.getInstance().getCampaignStore().addCampaigns(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

            }
        });

        try {
            JSONObject eventAttributes = null;
            // This reads the store when the call is made, before the response arrives, so any
            // newly returned next flow is not seen here. The payload stays null for an unknown id,
            // and a non-Flow campaign under this id fails the cast and skips the event.
            Flow flow = (Flow) InsightsManager.getInstance().getCampaignStore().campaigns.get(flowId);
            if(flow != null)
                eventAttributes = flow.legacyPayload;

            JSONObject attributes = new JSONObject();
            attributes.put("flowId", flowId);

            ViewUtils.sendEvent("Plotline Control Group Assigned", attributes, eventAttributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged at error level as "Error in <api>: <description>", for example "Error in Init API:
     * <exception text>".
     */
    public static void logError(String api, String description) {
        Log.e("Plotline", "Error in " + api + ": " + description);
    }

    /**
     * Uses the long client because the body carries the page image. pageElements is nested as a
     * JSON array rather than as a string, and only failures are logged.
     */
    public static void registerPage(final String pageImage, final String clientPageId, final int pageHeight,
                             final int pageWidth, JSONArray pageElements, String pageOrientation) {
        Retrofit apiClient = ApiClientProvider.getLongClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        InsightsManager sdk = InsightsManager.getInstance();

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("clientPageId", clientPageId);
            dataJson.put("pageImage", pageImage);
            dataJson.put("pageHeight", pageHeight);
            dataJson.put("pageWidth", pageWidth);
            dataJson.put("pageElements", pageElements);
            dataJson.put("pageOrientation", pageOrientation);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userSessionApi.registerPage(getCommonParams(null), dataJson.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                Log.d("Plotline", "Error in Page Register" + t.toString());
            }
        });
    }

    /**
     * Enqueues the story action, then sends the local story event. The server result is ignored,
     * and the local event does not wait for it.
     */
    public static void trackStory(final String storyId, String slideId, String actionType, final String action, final Boolean isCompleted) {
        Retrofit apiClient = ApiClientProvider.getClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        InsightsManager sdk = InsightsManager.getInstance();

        final JSONObject trackingObject = new JSONObject();

        try {
            trackingObject.put("storyId", storyId);
            trackingObject.put("slideId", slideId);
            trackingObject.put("actionType", actionType);
            trackingObject.put("action", action);
            trackingObject.put("isCompleted", isCompleted);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userSessionApi.trackAction(getCommonParams(null), trackingObject.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

            }
        });

        try {
            String ev;
            JSONObject attributes = new JSONObject();
            attributes.put("storyId", storyId);
            attributes.put("slideId", slideId);
            // "show" yields the shown event with only storyId and slideId. Other action types add
            // actionType, and action is sent as actionId. A null actionType throws, so no event is
            // sent.
            if (actionType.equals("show")) {
                ev = "Plotline Story Shown";
            } else {
                ev = "Plotline Story Action";
                attributes.put("actionType", actionType);
                attributes.put("actionId", action);
            }

            ViewUtils.sendEvent(ev, attributes, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a null userRewardId, so bodies built through this entry never contain that field.
     */
    public static void trackFlow(String flowId, String stepId, String journeyId, String actionType, String action, final Boolean isCompleted, String actionProperties) {
        trackFlowEvent(flowId, stepId, journeyId, actionType, action, isCompleted, actionProperties, null);
    }

    /**
     * Records one flow step action. For "show" actions the flow's timer is ended, and its two
     * durations are attached to both the server body and the local event. A nextFlow in the
     * response is added to the campaign store, as in trackFlowAssignment.
     */
    public static void trackFlowEvent(final String flowId, final String stepId, final String journeyId, final String actionType, final String action, final Boolean isCompleted, String actionProperties, String userRewardId) {
        Retrofit apiClient = ApiClientProvider.getClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        Long apiTime = null;
        Long loadTime = null;
        try {
            // Only show actions end the timer for this flowId. The pair gives the API time first
            // and the load time second, and a null pair leaves both fields out.
            if (actionType != null && actionType.equals("show")) {
                Pair<Long, Long> times = ViewUtils.endTimer(flowId);
                if (times != null) {
                    apiTime = times.first;
                    loadTime = times.second;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final JSONObject trackingObject = new JSONObject();

        try {
            trackingObject.put("flowId", flowId);
            trackingObject.put("stepId", stepId);
            trackingObject.put("actionType", actionType);
            trackingObject.put("action", action);
            trackingObject.put("isCompleted", isCompleted);
            // Optional string fields are added only when non-null and non-empty, so "" is treated
            // the same as absent.
            if(actionProperties != null && !actionProperties.isEmpty())
                trackingObject.put("actionProperties", actionProperties);

            if(userRewardId != null && !userRewardId.isEmpty())
                trackingObject.put("userRewardId", userRewardId);

            if (journeyId != null && !journeyId.isEmpty())
                trackingObject.put("journeyId", journeyId);

            if (apiTime != null)
                trackingObject.put("apiTime", apiTime);

            if (loadTime != null)
                trackingObject.put("loadTime", loadTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        userSessionApi.trackAction(getCommonParams(null), trackingObject.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) return;

                try {
                    String responseBody = response.body().string();
                    JSONObject jsonObj = new JSONObject(responseBody);
                    JSONObject flow = jsonObj.getJSONObject("data").getJSONObject("nextFlow");
                    JSONArray json = new JSONArray();
                    json.put(flow);
                    InsightsManager.getInstance().getCampaignStore().addCampaigns(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
            }
        });

        try {
            JSONObject eventAttributes = null;
            Flow flow = (Flow) InsightsManager.getInstance().getCampaignStore().campaigns.get(flowId);
            if(flow != null)
                eventAttributes = flow.legacyPayload;

            String ev;
            final JSONObject attributes = new JSONObject();
            attributes.put("flowId", flowId);
            attributes.put("stepId", stepId);
            // The local event is built after the server call has already been enqueued, so a null
            // actionType throwing here drops only the event.
            if (!actionType.equals("show")) {
                ev = "Plotline Flow Action";
                attributes.put("actionType", actionType);
                attributes.put("actionId", action);
            } else {
                ev = "Plotline Flow Shown";
                if (apiTime != null)
                    attributes.put("apiTime", apiTime);

                if (loadTime != null)
                    attributes.put("loadTime", loadTime);
            }

            // actionProperties must be JSON object text. Each value is copied as a string and
            // overwrites any key of the same name, so {"rating":5} becomes "rating":"5", and a
            // "flowId" key would replace the one set above. Invalid text throws, and the whole
            // event is skipped.
            if(actionProperties != null && !actionProperties.isEmpty()) {
                JSONObject additionalData = new JSONObject(actionProperties);
                Iterator<String> iter = additionalData.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    attributes.put(key, additionalData.getString(key));
                }
            }
            ViewUtils.sendEvent(ev, attributes, eventAttributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one answer as {studyId, questionId, answer, isCompleted}, with the answer nested as a
     * JSON array; the response is ignored.
     */
    public static void submitStudyAnswer(String studyId, String questionId, JSONArray answer, Boolean isCompleted) {
        Retrofit apiClient = ApiClientProvider.getClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        InsightsManager sdk = InsightsManager.getInstance();

        JSONObject trackingObject = new JSONObject();

        try {
            trackingObject.put("studyId", studyId);
            trackingObject.put("questionId", questionId);
            trackingObject.put("answer", answer);
            trackingObject.put("isCompleted", isCompleted);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userSessionApi.submitStudyAnswer(getCommonParams(null), trackingObject.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Two-step upload on the long client. The server is first asked for an upload URL for this
     * page. The file at filePath is then sent to the "url" found in the response's data object.
     * The local file is removed on every handled path: a missing body, a parse or read error, a
     * failed first call, and either outcome of the upload. The callback fires only when the upload
     * gets an HTTP response, whatever its status, and receives the data object from the first
     * response rather than the upload's response.
     */
    public static void uploadScreenshot(String clientPageId, final String filePath, final JsonCallback callback) {
        Retrofit apiClient = ApiClientProvider.getLongClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        InsightsManager sdk = InsightsManager.getInstance();

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("clientPageId", clientPageId);
            dataJson.put("operation", "putObject");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userSessionApi.getUploadUrl(getCommonParams(null), InsightsManager.getInstance().getDeviceToken(), dataJson.toString())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.body() == null) {
                            new FileCleanupTask(filePath).execute();
                            return;
                        }

                        try {
                            JSONObject jsonBody = new JSONObject(response.body().string());
                            JSONObject dataJsonObject = jsonBody.getJSONObject("data");

                            Retrofit s3Client = ApiClientProvider.getLongClient();
                            UserSession s3Api = s3Client.create(UserSession.class);

                            File image = new File(filePath);
                            okhttp3.RequestBody bodyStr = okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/*"), image);

                            final JSONObject finalDataJson = dataJsonObject;

                            // Upload the image to the URL returned by the server
                            s3Api.uploadFile(dataJsonObject.getString("url"), bodyStr)
                                    .enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(retrofit2.Call<ResponseBody> call,
                                                      Response<ResponseBody> response) {
                                            new FileCleanupTask(filePath).execute();
                                            callback.onResult(finalDataJson);
                                        }

                                        @Override
                                        public void onFailure(retrofit2.Call<ResponseBody> call,
                                                      Throwable t) {
                                            new FileCleanupTask(filePath).execute();
                                            logError("Screenshot Image Upload", t.toString());
                                        }
                                    });
                        } catch (JSONException e) {
                            new FileCleanupTask(filePath).execute();
                            e.printStackTrace();
                        } catch (IOException e) {
                            new FileCleanupTask(filePath).execute();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        new FileCleanupTask(filePath).execute();
                    }
                });
    }

    /**
     * The event name is always sent. A null list or activity name is omitted, and list entries
     * keep their order, including any duplicates.
     */
    public static void registerEvent(String eventName, List<String> propertyKeys, String activityName, List<String> androidIds) {
        Retrofit apiClient = apiClient = ApiClientProvider.getClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        InsightsManager sdk = InsightsManager.getInstance();

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("eventName", eventName);
            if (propertyKeys != null) {
                JSONArray propertyKeysJson = new JSONArray();
                for (String propertyKey : propertyKeys) {
                    propertyKeysJson.put(propertyKey);
                }
                dataJson.put("propertyKeys", propertyKeysJson);
            }
            if (activityName != null) {
                dataJson.put("activityName", activityName);
            }
            if (androidIds != null) {
                JSONArray androidIdsJson = new JSONArray();
                for (String id : androidIds) {
                    androidIdsJson.put(id);
                }
                dataJson.put("androidIds", androidIdsJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = getCommonParams(null);

        userSessionApi.registerEvent(params, dataJson.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Gathers the attribute names the given campaigns need, loads their values in an
     * AttributesFetchTask on the executor, and only then posts the eligibility request from the
     * task's callback. The callback receives the parsed response only when a body is present and
     * parses; otherwise it is never called.
     */
    public static void fetchEligibleContent(List<Campaign> campaigns, String triggerEvent, JSONObject properties, final JsonCallback callback) {
        Retrofit apiClient = ApiClientProvider.getClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        Set<String> userAttributes = new HashSet<>();
        HashMap<String, Set<String>> eventAttributes = new HashMap<>();

        InsightsManager sdk = InsightsManager.getInstance();
        for (Campaign campaign: campaigns) {
            // The set removes duplicate user attribute names across campaigns, and the
            // per-campaign event attribute maps are merged into one map keyed by event.
            userAttributes.addAll(campaign.userAttributes);
            Map<String, Set<String>> campaignEventAttributes =
                    ViewUtils.jsonToStringSetMap(campaign.eventAttributes);
            ViewUtils.mergeStringSetMaps(eventAttributes, campaignEventAttributes);
        }

        // forceShow is raised only when no session has started. Both response paths below lower it
        // again under the same check, so the flag spans exactly one request.
        if (!InsightsManager.getInstance().getSessionStarted()) {
            InsightsManager.getInstance().setForceShow(true);
        }

        TaskExecutor.executeTask(new AttributesFetchTask(new ArrayList<>(userAttributes), eventAttributes,
                (attributeEntities, attributesJson) -> {
                    JSONObject attributes = new JSONObject();
                    JSONArray flowIds = new JSONArray();
                    JSONArray studyIds = new JSONArray();
                    JSONArray journeyIds = new JSONArray();
                    JSONArray journeyFlowIds = new JSONArray();
                    JSONObject userAttributesJson = new JSONObject();
                    try {
                        for (Campaign campaign: campaigns) {
                            // Campaign types other than these three are not sent. A flow with a
                            // journeyId is sent as a {journeyId, flowId} pair, and a standalone
                            // flow is sent as a bare id.
                            switch (campaign.campaignType) {
                                case "JOURNEY":
                                    journeyIds.put(campaign.campaignId);
                                    break;
                                case "FLOW":
                                    Flow flow = (Flow) campaign;
                                    if(flow.journeyId != null) {
                                        JSONObject journeyFlowJson = new JSONObject();
                                        journeyFlowJson.put("journeyId", flow.journeyId);
                                        journeyFlowJson.put("flowId", flow.campaignId);
                                        journeyFlowIds.put(journeyFlowJson);
                                    } else {
                                        flowIds.put(flow.campaignId);
                                    }
                                    break;
                                case "STUDY":
                                    studyIds.put(campaign.campaignId);
                                    break;
                            }
                        }

                        for (AttributeEntity attributeEntity: attributeEntities) {
                            userAttributesJson.put(attributeEntity.attributeName, attributeEntity.attributeValue);
                        }
                        // This parse runs before any key is put, so malformed attribute text
                        // leaves the body as {} while the request is still sent.
                        JSONObject eventAttributesJson = new JSONObject(attributesJson);

                        attributes.put("flowIds", flowIds);
                        attributes.put("studyIds", studyIds);
                        attributes.put("journeyIds", journeyIds);
                        attributes.put("journeyFlowIds", journeyFlowIds);
                        attributes.put("triggerEvent", triggerEvent);
                        // A null properties argument becomes an empty object, so the key is always
                        // present.
                        if (properties != null) {
                            attributes.put("properties", properties);
                        } else {
                            attributes.put("properties", new JSONObject());
                        }
                        attributes.put("userAttributes", userAttributesJson);
                        attributes.put("eventAttributes", eventAttributesJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    userSessionApi.fetchEligibleContent(getCommonParams(null), attributes.toString())
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(retrofit2.Call<ResponseBody> call,
                                              Response<ResponseBody> response) {
                                    // The flag is cleared before the null-body check, so it is
                                    // reset even when the response has no body.
                                    if (!InsightsManager.getInstance().getSessionStarted()) {
                                        InsightsManager.getInstance().setForceShow(false);
                                    }

                                    if (response.body() == null) return;

                                    try {
                                        String responseBody = response.body().string();
                                        JSONObject jsonObj = new JSONObject(responseBody);
                                        callback.onResult(jsonObj);
                                    } catch (IOException | JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(retrofit2.Call<ResponseBody> call,
                                              Throwable t) {
                                    if (!InsightsManager.getInstance().getSessionStarted()) {
                                        InsightsManager.getInstance().setForceShow(false);
                                    }
                                }
                            });
                }));
    }

    /**
     * Wraps the array as {"attributes": [...]} and ignores the result.
     */
    public static void updateUserAttributes(JSONArray attributes) {
        Retrofit apiClient = apiClient = ApiClientProvider.getClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        InsightsManager sdk = InsightsManager.getInstance();

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("attributes", attributes);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        userSessionApi.updateUserAttributes(getCommonParams(null), dataJson.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * flags must be non-null. The server is called only when at least one flag changed, but the
     * local feature-flags event is sent every time with the given properties.
     */
    public static void updateFeatureFlags(JSONArray flags, JSONObject properties) {
        Retrofit apiClient = ApiClientProvider.getClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        if (flags.length() > 0) {
            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put("updatedFlags", flags);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            userSessionApi.updateFeatureFlags(getCommonParams(null), dataJson.toString()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                }
            });
        }

        try {
            ViewUtils.sendEvent("Plotline Feature Flags Updated", properties,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * listener.onSuccess gets an empty object only when the response body's "status" equals
     * "success". A missing status defaults to "error". A missing body, such as on an error status,
     * throws inside the try and also ends in onError. A null listener receives nothing.
     */
    public static void sendBatchedEvents(JSONArray dataJson, final ResultListener listener) {
        Retrofit apiClient = ApiClientProvider.getClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        InsightsManager sdk = InsightsManager.getInstance();

        JSONObject bodyParamsJson = new JSONObject();
        try {
            bodyParamsJson.put("eventsData", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userSessionApi.sendEvents(getCommonParams(null), bodyParamsJson.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                if (listener != null) {
                    try {
                        String responseBody = response.body().string();
                        JSONObject jsonObj = new JSONObject(responseBody);
                        String status = jsonObj.optString("status", "error");
                        if(status.equals("success"))
                            listener.onSuccess(new JSONObject());
                        else
                            listener.onError();

                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                if(listener != null) listener.onError();
            }
        });
    }

    /**
     * Sends the cached init response, if any, as "oldResponseBody"; with no cache the body is {}.
     * A parsed response is handed, with that old body and the callback, to an InitDataFetchTask on
     * the executor. notifyFailure is raised for an error body or a network failure, but read or
     * parse errors are only logged.
     */
    public static void initialize(final JsonCallback callback) {
        Retrofit apiClient = ApiClientProvider.getClient();
        UserSession userSessionApi = apiClient.create(UserSession.class);

        InsightsManager sdk = InsightsManager.getInstance();

        JSONObject bodyParams = new JSONObject();

        CountRecord cacheInitData = InitDataFetchTask.getCachedInitData();
        String oldResponseBody = null;
        if(cacheInitData != null) {
            // The cached body is kept in the initData field of the record.
            oldResponseBody = cacheInitData.initData;
        }
        if(oldResponseBody != null) {
            try {
                bodyParams.put("oldResponseBody", oldResponseBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An effectively final copy is needed because the anonymous callback below captures it.
        final String finalOldResponseBody = oldResponseBody;

        userSessionApi.init(getCommonParams(null), bodyParams.toString())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call,
                                  Response<ResponseBody> response) {
                        try {
                            if (response.body() == null) {
                                if (response.errorBody() != null) {
                                    String responseBody = response.errorBody().string();
                                    logError("Init API", responseBody);
                                    ViewUtils.notifyFailure(responseBody);
                                }
                                return;
                            }

                            String responseBody = response.body().string();
                            JSONObject jsonObj = new JSONObject(responseBody);

                            TaskExecutor.executeTask(new InitDataFetchTask(finalOldResponseBody, jsonObj, callback));
                        } catch (IOException | JSONException e) {
                            logError("Init API", e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        if (t != null) {
                            logError("Init API", t.toString());
                            ViewUtils.notifyFailure(t.toString());
                        }
                    }
                });
    }
}
