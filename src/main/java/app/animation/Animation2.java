package app.animation;

import app.insights.FlowLauncher;
import app.story2.Layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The WEBVIEW element of a layout: a WebView showing the layout's value (a URL, or HTML), whose
 * page reports actions through the "InAppBridge" JavaScript object:
 * {@code InAppBridge.onAction(action, effect, target, platform)}.
 */
public class Animation2 extends WebView {
    public Layout layout;
    public FlowLauncher.ActionListener actionListener;

    @SuppressLint("SetJavaScriptEnabled")
    public Animation2(Context context, Layout layout) {
        super(context);
        this.layout = layout;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), "InAppBridge");
        String value = layout.value != null ? layout.value : "";
        if (value.startsWith("http://") || value.startsWith("https://")) {
            loadUrl(value);
        } else {
            loadDataWithBaseURL(null, value, "text/html", "utf-8", null);
        }
    }

    public void setActionListener(FlowLauncher.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public class Bridge {
        @JavascriptInterface
        public void onAction(String action, String effect, String target, String platform) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (actionListener != null) {
                    actionListener.onAction(FlowLauncher.getCurrentCampaignId(), action, effect, target, platform, true, false);
                }
            });
        }
    }
}
