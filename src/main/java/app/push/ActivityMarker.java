package app.push;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.insights.NotificationScheduler;
import plotline.sdk.ApiRequests;

/**
 * Opened by a tapped SDK notification (its payload in the "bundle" extra) or by
 * NotificationScheduler.requestPushPermission ("requestPermission" set). ActivityTracker does not
 * track it as a screen.
 */
public class ActivityMarker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle == null) {
            finish();
            return;
        }
        if (bundle.getBoolean("requestPermission", false)) {
            NotificationScheduler.incrementPermissionCount(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                return;
            }
            NotificationScheduler.syncPushPermission(this);
            finish();
            return;
        }
        ApiRequests.trackPushNotification(this, bundle.getString("notificationId"), bundle.getString("campaignId"), "click");
        String deepLink = bundle.getString("deepLink", "");
        Intent open = deepLink.isEmpty()
                ? getPackageManager().getLaunchIntentForPackage(getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        if (open != null) {
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(open);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NotificationScheduler.getInstance().dispatchCustomData(bundle);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NotificationScheduler.syncPushPermission(this);
        finish();
    }
}
