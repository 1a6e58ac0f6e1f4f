/*
 * Handles one identify call off the main thread. The constructor filters the attributes and
 * notifies listeners. doInBackground then either merges the attributes into user properties, or
 * takes the other branch: it fills in device defaults for an empty object, reports non-screen keys
 * to the API, upserts each key into the attribute table and queues an $identify event. All work
 * goes through the InsightsManager singleton, so its database, campaign status and active campaign
 * ids must be set before the task runs.
 */
package app.storage;

import plotline.sdk.ApiRequests;
import app.insights.InsightsManager;
import app.json.DebugLog;
import app.json.ViewUtils;
import app.executor2.EventBatchUploader;
import app.story2.TrackedEvent;

import android.os.AsyncTask;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyTask extends AsyncTask<Void, Void, Void> {
    public final JSONObject attributes;

    /**
     * The task keeps the result of filterLongValues, while listeners are notified with
     * newAttributes exactly as passed in.
     */
    public IdentifyTask(JSONObject newAttributes) {
        attributes = ViewUtils.filterLongValues(newAttributes);
        AttributeListener.notifyListeners(newAttributes);
    }

    @Override
    public Void doInBackground(Void... voids) {
        // When getOptOut returns false, the attributes are only merged into user properties and
        // none of the steps below run.
        if (!InsightsManager.getInstance().getOptOut()) {
            InsightsManager.getInstance().mergeUserProperties(attributes);
            return null;
        }

        InsightsManager sdk = InsightsManager.getInstance();

        // Only an empty, non-null object gets the default device and app fields; all puts share
        // one try, so a JSONException stops the remaining ones.
        if (attributes != null && attributes.length() == 0) {
            try {
                attributes.put("os", sdk.getAttributes().getPlatform());
                attributes.put("deviceModel", sdk.getAttributes().getEmail());
                attributes.put("deviceManufacturer", sdk.getAttributes().getDeviceId());
                attributes.put("appVersionCode", sdk.getAttributes().getAppVersion());
                attributes.put("appVersion", sdk.getAttributes().getAppVersion());
                attributes.put("androidVersion", sdk.getAttributes().getSessionId());
                attributes.put("sdkVersion", sdk.getAttributes().getSdkVersion());
                attributes.put("locale", sdk.getLocale());
                attributes.put("userId", sdk.getPreferences().getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Keys found in getAllowedScreens are left out. The rest go to updateUserAttributes, but
        // only when in-app is enabled and at least one key remains.
        final JSONArray eventNames = new JSONArray();
        Iterator<String> keys = attributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!sdk.getAllowedScreens().contains(key)) {
                eventNames.put(key);
            }
        }

        if (sdk.getInAppEnabled() && eventNames.length() > 0) {
            ApiRequests.updateUserAttributes(eventNames);
        }

        // Without a database nothing is stored locally and no $identify event is queued.
        if (sdk.getDatabase() == null) {
            return null;
        }

        try {
            AttributeDao attributeDao = sdk.getDatabase().attributeDao();
            Iterator<String> attribs = attributes.keys();
            while (attribs.hasNext()) {
                String key = attribs.next();
                // Upsert per key: a missing row is inserted and an existing one is overwritten via
                // setAttribute. A JSONException on one key skips just that key.
                AttributeEntity result = attributeDao.getAttribute(key);
                try {
                    if (result == null) {
                        AttributeEntity attribute = new AttributeEntity();
                        attribute.attributeName = key;
                        attribute.attributeValue = attributes.getString(key);
                        attributeDao.insert(attribute);
                    } else {
                        attributeDao.setAttribute(key, attributes.getString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Campaign status decides what is uploaded. ALL sends every attribute, SELECTED sends
            // only keys present in the active campaign ids, and any other value sends nothing. For
            // example, attributes {plan, city} with active ids containing plan give an $identify
            // event carrying only plan.
            String identifyMode = sdk.getCampaignStatus();
            if (identifyMode.equals("ALL")) {
                DebugLog.log("Uploading Attributes" + attributes);
                EventBatchUploader.submitEvent(new TrackedEvent("$identify", attributes));
            } else if (identifyMode.equals("SELECTED") && !sdk.getActiveCampaignIds().isEmpty()) {
                JSONObject identifyAtts = new JSONObject();
                Iterator<String> idKeys = attributes.keys();
                while (idKeys.hasNext()) {
                    String key = idKeys.next();
                    if (sdk.getActiveCampaignIds().contains(key)) {
                        identifyAtts.put(key, attributes.getString(key));
                    }
                }

                // An empty subset is not queued.
                if (identifyAtts.length() > 0) {
                    EventBatchUploader.submitEvent(new TrackedEvent("$identify", identifyAtts));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
