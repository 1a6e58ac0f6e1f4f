/*
 * Handles a link that carries a token query parameter. With a token, it records consent and the
 * token on the shared InsightsManager instance and starts the app's own launch activity. Without a
 * token, it just closes.
 */
package so.plotline.insights.Activities;

import app.insights.LayoutRes;
import app.insights.InsightsManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PlotlineActivity extends Activity {

    /**
     * Returns null both for a missing link and for a link without a token parameter, and onCreate
     * treats the two cases alike.
     */
    public String parseToken(Uri uri) {
        if(uri != null) {
            return uri.getQueryParameter("token");
        }
        return null;
    }

    // Stores the token from the opening link, then relaunches the host app.
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activityLayout);
        Uri data = getIntent().getData();
        String deviceToken = parseToken(data);
        if(deviceToken == null) {
            finish();
        } else {
            InsightsManager.getInstance().setConsentGiven(Boolean.TRUE);
            InsightsManager.getInstance().setDeviceToken(deviceToken);
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            startActivity(launchIntent);
            finish();
        }
    }
}
