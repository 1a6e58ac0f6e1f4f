package app.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.storage.AttributeEntity;
import app.storage.SdkPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 3: user attributes and locale. */
public class IdentifyTest extends SdkTestBase {

    private String attribute(String name) {
        AttributeEntity e = db(d -> d.attributeDao().getAttribute(name));
        return e == null ? null : e.attributeValue;
    }

    @Test
    public void attributesAreStoredRegisteredAndSentAsIdentify() throws Exception {
        initSdk();
        InsightsManager.processUserAttributes(new JSONObject().put("plan", "gold").put("city", "Pune"));
        await(() -> "gold".equals(attribute("plan")) && "Pune".equals(attribute("city")));
        // "plan" is listed by the config as known, so only "city" is registered.
        await(() -> backend.received("user-attributes").stream()
                .anyMatch(b -> b.optJSONArray("attributes").toString().equals("[\"city\"]")));
        await(() -> db(d -> d.storedEventDao().getStoredEvents(50)).stream()
                .anyMatch(e -> e.eventName.equals("$identify") && e.eventProperties.contains("Pune")));

        InsightsManager.processUserAttributes(new JSONObject().put("plan", "silver"));
        await(() -> "silver".equals(attribute("plan")));
    }

    @Test
    public void initSendsTheDeviceAttributes() {
        initSdk();
        await(() -> "user-1".equals(attribute("userId")));
        assertEquals("Android", attribute("os"));
        assertEquals("4.2.0", attribute("sdkVersion"));
    }

    @Test
    public void attributesSetBeforeInitAreAppliedAfterIt() throws Exception {
        InsightsManager.processUserAttributes(new JSONObject().put("tier", "2"));
        await(() -> InsightsManager.getInstance().getUserProperties().has("tier"));
        initSdk();
        await(() -> "2".equals(attribute("tier")));
        assertEquals(0, InsightsManager.getInstance().getUserProperties().length());
    }

    @Test
    public void localeIsStoredSentAsAttributeAndHeader() throws Exception {
        initSdk();
        InsightsManager.applyLocale(app, "fr");
        assertEquals("fr", SdkPrefs.getString(app, "locale", ""));
        await(() -> "fr".equals(attribute("locale")));
        InsightsManager.logEvent("after locale", null);
        await(() -> backend.headersOf("register-event").stream()
                .anyMatch(h -> "fr".equals(h.get("locale"))));
        InsightsManager.applyLocale(app, null);
        assertEquals("fr", InsightsManager.getInstance().getLocale());
    }
}
