package app.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import app.executor2.ScreenshotTask;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowToast;

import so.plotline.insights.Activities.PlotlineActivity;

/** Job 8: pairing a test device by link, and page capture. */
public class PairingCaptureTest extends SdkTestBase {

    @Test
    public void pairingLinkMarksTheTestUserAndRelaunchesTheApp() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("deliveryapp-insights://pair?token=dev-42"));
        Activity activity = Robolectric.buildActivity(PlotlineActivity.class, link).setup().get();
        assertTrue(activity.isFinishing());
        assertTrue(InsightsManager.getInstance().getConsentGiven());
        assertEquals("dev-42", InsightsManager.getInstance().getDeviceToken());
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getPackage());
        initSdk();
        assertEquals("yes", backend.headersOf("init").get(0).get("test-user"));
    }

    @Test
    public void linkWithoutTokenChangesNothing() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("deliveryapp-insights://pair"));
        assertTrue(Robolectric.buildActivity(PlotlineActivity.class, link).setup().get().isFinishing());
        assertFalse(InsightsManager.getInstance().getConsentGiven());
    }

    @Test
    public void capturedPageIsUploadedToItsUrlAndRegistered() throws Exception {
        initSdk();
        InsightsManager.getInstance().setDeviceToken("dev-42");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InsightsManager.showScreen("cart");
        boolean[] finished = new boolean[1];
        JSONArray elements = new JSONArray().put(new JSONObject().put("clientElementId", "pay"));
        Bitmap shot = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        new ScreenshotTask(activity, () -> finished[0] = true, shot, elements).execute();
        await(() -> finished[0] && !backend.received("page").isEmpty());
        assertEquals("Screenshot Capture Successful", ShadowToast.getTextOfLatestToast());
        assertEquals("dev-42", backend.headersOf("upload-url").get(0).get("device-token"));
        JSONObject page = backend.received("page").get(0);
        assertEquals("a:cart", page.getString("clientPageId"));
        assertEquals("pay", page.getJSONArray("pageElements").getJSONObject(0).getString("clientElementId"));
        assertTrue(backend.uploads.containsKey(page.getString("pageImage")));
        await(() -> !new File(activity.getFilesDir(), "lumcsbtjdersaxql.png").exists());
    }
}
