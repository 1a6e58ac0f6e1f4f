package app.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.storage.FeatureFlag;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 5: flags synced from init into feature_flags and their prefs, read by key. */
public class FeatureFlagTest extends SdkTestBase {

    @Test
    public void flagsFromInitAreStoredReportedAndReadByKey() throws Exception {
        initSdk();
        await(() -> InsightsManager.getInstance().getAnalyticsEnabled());
        FeatureFlag row = db(d -> d.featureFlagDao().findById("ff1"));
        assertEquals("v2", row.variantId);
        assertTrue(row.inTargetGroup);
        assertNull(db(d -> d.featureFlagDao().findById("ff2")));
        JSONArray updated = backend.received("feature-flags").get(0).getJSONArray("updatedFlags");
        assertEquals(1, updated.length());
        assertEquals("ff1", updated.getJSONObject(0).getString("featureFlagId"));
        assertTrue(app.getSharedPreferences("PlotlineFFSharedPrefs", Context.MODE_PRIVATE).contains("checkout"));

        assertEquals("v2", InsightsManager.normalizeKey("checkout"));
        assertEquals("green", new JSONObject(InsightsManager.sanitizeKey("checkout")).getString("color"));
        assertTrue(InsightsManager.isValidName("checkout"));
        assertNull(InsightsManager.normalizeKey("search"));
        assertNull(InsightsManager.sanitizeKey("search"));
        assertFalse(InsightsManager.isValidName("search"));
    }

    @Test
    public void unchangedFlagsAreNotReportedAgainAndFiltersFollowAttributes() throws Exception {
        initSdk();
        await(() -> count("Plotline Feature Flags Updated") == 1);
        InsightsManager.processUserAttributes(new JSONObject().put("plan", "gold"));
        await(() -> db(d -> d.attributeDao().getAttribute("plan")) != null);
        InsightsManager.initialize(app, "key-1", "user-1");
        await(() -> count("Plotline Feature Flags Updated") == 2);
        await(() -> backend.received("feature-flags").size() == 2);
        JSONArray updated = backend.received("feature-flags").get(1).getJSONArray("updatedFlags");
        assertEquals(1, updated.length());
        assertEquals("ff2", updated.getJSONObject(0).getString("featureFlagId"));
        assertEquals("v9", InsightsManager.normalizeKey("search"));
    }

    @Test
    public void flagsReadBeforeInitAreEmpty() {
        assertNull(InsightsManager.normalizeKey("checkout"));
        assertFalse(InsightsManager.isValidName("checkout"));
    }
}
