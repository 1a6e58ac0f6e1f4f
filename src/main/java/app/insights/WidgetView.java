/*
 * Shows a server-configured widget inside a LinearLayout, keyed by elementId. renderView first
 * applies any preloaded minimum height. It then either shows a labelled placeholder when
 * getConsentGiven returns true, or loads the widget on TaskExecutor and passes it to loadWidget. A
 * STORIES widget renders as a StoryListView, and a DEFAULT widget renders as a themed step view
 * once its media is prepared. Each render reports its measured size to the SizeChangeListener, or
 * 0x0 when nothing matches. widgetId and storyIds record what is on screen, so refresh signals
 * re-render only when the loaded widget differs; registry change notifications always re-render.
 */
package app.insights;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.media.LayoutBuilder;
import app.media.SizeChangeListener;
import app.media.UiUtils;

import app.storage.AttributeListener;
import app.storage.WidgetDataLoader;

import app.executor2.TaskExecutor;

import app.json.ChangeListener;
import app.json.DebugLog;
import app.json.ListenerRegistry;
import app.json.MediaDownloader;
import app.json.ViewUtils;

import app.story.StoryListView;

import app.story2.Step;
import app.story2.Widget;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

import plotline.sdk.ApiRequests;

import app.core.ReadyCallback;

public class WidgetView extends LinearLayout {
    // ── State ──
    public String elementId;
    /**
     * Receives the widget's measured size after each render, and 0x0 when nothing is shown.
     */
    public SizeChangeListener widgetListener;
    /**
     * Names of the stories currently shown; reportReadiness compares a fresh load against this
     * set.
     */
    public Set<String> storyIds = new HashSet<>();
    /**
     * Campaign id of the DEFAULT widget currently shown, also sent as the story id of click
     * events; it is null after resetSelection.
     */
    public String widgetId;
    /**
     * Static, so a campaign's "show" event goes out once per process across all WidgetView
     * instances.
     */
    public static final HashSet<String> shownWidgetIds = new HashSet<>();
    /**
     * The view last built by renderContent or renderDynamicView; the layout listeners measure it.
     */
    public View contentView;
    /**
     * The filter listener registered for the current step, kept so the next onWidgetShown can
     * unregister it.
     */
    private AttributeListener attributeListener;
    public ListenerRegistry stateObserver = ListenerRegistry.getInstance();

    // ── Listeners ──
    public interface RenderListener { void onRendered(); }


    /**
     * The registry receives only a WeakReference, so this field is what keeps the listener alive
     * as long as the view. Every notification re-runs renderView.
     */
    public ChangeListener visibilityListener = new ChangeListener() {
        @Override
        public void onChanged() {
            renderView();
        }
    };

    /**
     * Inflates the widget layout into this view, then registers for state changes and refreshes. A
     * failure there is printed and leaves the view without those updates.
     */
    public WidgetView(Context context) {
        super(context);

        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.widgetLayout, this, true);

        try {
            WeakReference<ChangeListener> ref = new WeakReference<>(visibilityListener);
            stateObserver.addListener(ref);
            subscribeToRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the callback whether freshly loaded data calls for a re-render. An absent or empty
     * widget answers true. STORIES answers true when the set of story names differs, so {a, b}
     * against {a, b} answers false. DEFAULT answers true when the campaign id differs from
     * widgetId. Any other type never calls the callback.
     */
    private void reportReadiness(ReadyCallback callback, Widget widget) {
        if (widget == null || (widget.step == null && !widget.content.hasStories)) {
            if (callback != null) callback.onResult(true);
            return;
        }

        switch (widget.widgetType) {
            case "STORIES":
                Set<String> ids = ViewUtils.toNameSet(widget.content.stories);
                if (!storyIds.equals(ids) && callback != null) {
                    callback.onResult(true);
                } else if (callback != null) {
                    callback.onResult(false);
                }
                break;
            case "DEFAULT":
                if (callback != null) callback.onResult(!Objects.equals(widget.campaignId, widgetId));
                break;
        }
    }

    /**
     * The story list is built first but attached only when the widget's clientElementId equals
     * this view's elementId; otherwise the selection is cleared and 0x0 is reported.
     */
    private void renderContent(Widget widget) {
        resetPreloadedHeight();
        StoryListView storyListView = new StoryListView(getContext(), widget);
        contentView = storyListView;
        removeAllViews();
        if (widget.clientElementId == null || elementId == null
                || !widget.clientElementId.equals(elementId)) {
            resetSelection();
            if (widgetListener != null) widgetListener.onSizeChanged(0, 0);
            return;
        }
        addView(contentView);
        // Padding arrives as [top, right, bottom, left] and is reordered for setPadding after
        // conversion through dpToPxValue; [8, 16, 8, 16] puts 8 above and below and 16 at the
        // sides.
        int top = (int) UiUtils.dpToPxValue(widget.content.storySettings.padding[0]);
        int right = (int) UiUtils.dpToPxValue(widget.content.storySettings.padding[1]);
        int bottom = (int) UiUtils.dpToPxValue(widget.content.storySettings.padding[2]);
        int left = (int) UiUtils.dpToPxValue(widget.content.storySettings.padding[3]);
        contentView.setPadding(left, top, right, bottom);
        // Fires once after the first layout pass and then unregisters. It reports the size
        // including margins, converted through pxToDp. The cast holds because addView into a
        // LinearLayout gives LinearLayout.LayoutParams, a MarginLayoutParams subclass.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                int width = contentView.getWidth() + params.leftMargin + params.rightMargin;
                int height = contentView.getHeight() + params.topMargin + params.bottomMargin;
                int widthDp = (int) UiUtils.pxToDp(width);
                int heightDp = (int) UiUtils.pxToDp(height);
                DebugLog.log("Plotline Widget:" + widthDp + ", " + heightDp);
                if (widgetListener != null) widgetListener.onSizeChanged(widthDp, heightDp);
            }
        });
    }

    /**
     * Action taps from the built view go to handleWidgetAction. If the builder returns null, 0x0
     * is reported and the previous children stay; a step for another element clears the view and
     * the selection.
     */
    private void renderDynamicView(Step step) {
        contentView = LayoutBuilder.createThemedView(getContext(), step, (
                text,
                id,
                flow_action,
                redirect_url,
                redirect_target,
                track_flow_action,
                close_current_screen) -> {
            handleWidgetAction(step, text, id, flow_action, redirect_url, redirect_target, track_flow_action,
                    close_current_screen);
        });

        if (contentView == null) {
            if (widgetListener != null) widgetListener.onSizeChanged(0, 0);
            return;
        }

        removeAllViews();
        if (step == null
                || step.clientElementId == null
                || elementId == null
                || !step.clientElementId.equals(elementId)) {
            resetSelection();
            if (widgetListener != null) widgetListener.onSizeChanged(0, 0);
            return;
        }
        addView(contentView);
        // Measures once after layout, as renderContent does, and reports the size including
        // margins.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                int width = contentView.getWidth() + params.leftMargin + params.rightMargin;
                int height = contentView.getHeight() + params.topMargin + params.bottomMargin;
                int widthDp = (int) UiUtils.pxToDp(width);
                int heightDp = (int) UiUtils.pxToDp(height);
                DebugLog.log("Plotline Widget:" + widthDp + ", " + heightDp);
                if (widgetListener != null) widgetListener.onSizeChanged(widthDp, heightDp);
            }
        });
    }

    /**
     * Runs the action named by flow_action; redirect_url carries a URL or a JSON string depending
     * on the action. Each action catches its own errors, so a failed action still leads to the
     * click event sent after the switch.
     */
    private void handleWidgetAction(Step step, String text, String id, String flow_action,
            String redirect_url, String redirect_target, boolean track_flow_action,
            boolean close_current_screen) {
        String trackFlowEvent = null;
        if (flow_action != null) {
            switch (flow_action) {
                case "REDIRECT": {
                    // REDIRECT opens the URL with ACTION_VIEW from the hosting activity, and only
                    // when the target is "ANDROID".
                    if (redirect_url != null && redirect_target.equals("ANDROID")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(redirect_url));
                            CampaignTrigger.findActivity(getContext()).startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case "CALLBACK":
                    if (redirect_url != null && redirect_target.equals("ANDROID")) {
                        try {
                            // CALLBACK flattens a JSON object into a string map for the story
                            // listener. getString turns numbers and booleans into text, so {"n":
                            // 3} gives "3". Nothing is sent while no listener is set.
                            JSONObject data = new JSONObject(redirect_url);
                            if (InsightsManager.getInstance().getStoryListener() != null) {
                                Iterator<String> keys = data.keys();
                                HashMap<String, String> out = new HashMap<>();
                                for (;keys.hasNext();) {
                                    String name = keys.next();
                                    String value = data.getString(name);
                                    out.put(name, value);
                                }
                                InsightsManager.getInstance().getStoryListener().onCallback(out);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Both permission actions only need redirect_url to be non-null; its content is
                // not read.
                case "REQUEST_PUSH_PERMISSION":
                    if (redirect_url != null) {
                        try {
                            NotificationScheduler.requestPushPermission(CampaignTrigger.findActivity(getContext()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "REDIRECT_TO_SETTINGS":
                    if (redirect_url != null) {
                        try {
                            NotificationScheduler.openNotificationSettings(CampaignTrigger.findActivity(getContext()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "IDENTIFY_USER":
                    if (redirect_url != null) {
                        try {
                            // IDENTIFY_USER forwards the whole JSON object as user attributes.
                            JSONObject userAttributes = new JSONObject(redirect_url);
                            InsightsManager.processUserAttributes(userAttributes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "COPY_TEXT":
                    if (redirect_url != null) {
                        try {
                            // COPY_TEXT copies "copyText" to the clipboard and shows "copyToast"
                            // as a long toast. A missing "copyText" stops before copying; a
                            // missing "copyToast" stops after it.
                            JSONObject data = new JSONObject(redirect_url);
                            Activity activity = CampaignTrigger.findActivity(getContext());
                            ClipboardManager clipboard = (ClipboardManager)
                                    activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            String label = "Plotline";
                            String value = data.getString("copyText");
                            ClipData clip = ClipData.newPlainText(label, value);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(activity, data.getString("copyToast"),
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "REWARD":
                    // The reward payload is reported along with the click event
                    if (redirect_url != null && redirect_target.equals("ANDROID")) {
                        trackFlowEvent = redirect_url;
                    }
                    break;
                case "TRACK_EVENT":
                    if (redirect_url != null) {
                        try {
                            // TRACK_EVENT requires "eventName"; "properties" is optional and
                            // defaults to an empty object.
                            JSONObject data = new JSONObject(redirect_url);
                            String eventName = data.getString("eventName");
                            JSONObject props = new JSONObject();
                            if (data.has("properties")) props = data.getJSONObject("properties");
                            InsightsManager.logEvent(eventName, props);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            }

            // Every action, known or not, is tracked as a click. The flow counts as ended only for
            // "REDIRECTANDEND" or "END", and only REWARD fills the extra payload.
            String storyId = widgetId == null ? "" : widgetId;
            ApiRequests.trackFlow(
                storyId, step.stepId, null, "click", id,
                flow_action.equals("REDIRECTANDEND") || flow_action.equals("END"),
                trackFlowEvent
                );
        }
    }

    /**
     * Copies each changed value into the step's customParams and re-renders once if anything
     * changed. Params {name: A} with update {name: A} do nothing; an update {name: B} stores B and
     * posts one render.
     */
    private void applyVariableUpdates(Step step, Map map) {
        Set keySet = map.keySet();
        Iterator keys = keySet.iterator();
        boolean changed = false;
        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = (String) map.get(key);
            String oldValue = null;
            if (step.customParams.containsKey(key)) {
                oldValue = step.customParams.get(key);
            }

            if (oldValue == null || !oldValue.equals(value)) {
                changed = true;
                step.customParams.put(key, (String) map.get(key));
            }
        }
        if (changed) {
            postUpdate(step);
        }

    }

    /**
     * Runs after the step's media is ready: renders the step, drops the preloaded minimum height
     * and re-registers the attribute listener.
     */
    private void onWidgetShown(Step step, Widget widget) {
        postUpdate(step);
        resetPreloadedHeight();
        // The listener of an earlier render is replaced, so each update re-renders once.
        InsightsManager.getInstance().getWidgets().remove(attributeListener);
        // Only steps with filters get a listener, and its updates go through applyVariableUpdates.
        if (step.filters.size() > 0) {
            attributeListener = new AttributeListener(step.filters, (map) -> {
                applyVariableUpdates(step, map);
            });
            AttributeListener.addListener(attributeListener);
        }

        if (!shownWidgetIds.contains(widget.campaignId)) {
            ApiRequests.trackFlow(
                    widget.campaignId, step.stepId, null, "show", "", false, null
            );
            shownWidgetIds.add(widget.campaignId);
        }
    }

    /**
     * Receives the loaded widget from WidgetDataLoader. With nothing to show, it clears the
     * selection and minimum height and reports 0x0. Unknown widget types do nothing.
     */
    private void loadWidget(Widget widget) {
        if (widget == null || (widget.step == null && !widget.content.hasStories)) {
            DebugLog.log("No widget configured for " + elementId);
            resetSelection();
            resetPreloadedHeight();
            if (widgetListener != null) widgetListener.onSizeChanged(0, 0);
            return;
        }
        DebugLog.log("Loading widget for " + elementId + " with widgetId " + widget.campaignId);
        switch (widget.widgetType) {
            case "STORIES":
                // Story names are saved before rendering so reportReadiness can compare later
                // loads against them.
                storyIds = ViewUtils.toNameSet(widget.content.stories);
                postRender(widget);
                break;
            case "DEFAULT":
                Step step = widget.step;
                // widgetId is set at once, before the assets finish, so click tracking and
                // readiness checks already use this campaign.
                widgetId = widget.campaignId;
                MediaDownloader.prepareAssets(
                    getContext(), step, () -> onWidgetShown(step, widget)
                    );
                break;
        }
    }

    /**
     * Clearing both makes the next reportReadiness answer true for any non-empty widget.
     */
    public void resetSelection() {
        try {
            widgetId = null;
            storyIds.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * View changes must run on the main thread, and callers such as loader callbacks may not be on
     * it, so rendering is posted to the main looper.
     */
    public final void postRender(Widget widget) {
        new Handler(Looper.getMainLooper()).post(() -> {
            renderContent(widget);
        });
    }

    /**
     * Loads data in the background only to decide, through reportReadiness, whether a re-render is
     * needed; it renders nothing itself.
     */
    public void loadWidgetData(ReadyCallback callback) {
        WidgetDataLoader loader = new WidgetDataLoader(
            getContext(), elementId, (widget) -> reportReadiness(callback, widget)
            );
        TaskExecutor.executeTask(loader);
    }

    /**
     * Setting the id also tags the view with it and renders right away.
     */
    public void setElementId(String elementId) {
        DebugLog.log("setElementId called for " + elementId);
        this.elementId = elementId;
        this.setTag(elementId);
        renderView();
    }

    public void setPlotlineWidgetListener(SizeChangeListener widgetListener) {
        this.widgetListener = widgetListener;
    }

    /**
     * Posts the step render to the main looper for the same reason as postRender.
     */
    public void postUpdate(Step step) {
        new Handler(Looper.getMainLooper()).post(() -> {
            renderDynamicView(step);
        });
    }

    /**
     * The queued task holds the view only weakly, so a discarded view is not kept alive. When the
     * task runs, it reloads the data and re-renders only if reportReadiness answers true.
     */
    public void subscribeToRefresh() {
        try {
            WeakReference<WidgetView> ref = new WeakReference<>(this);
            InsightsManager.getInstance().queueTrackedEvent(() -> {
                WidgetView view = ref.get();
                if (view != null) {
                    view.loadWidgetData(ready -> {
                        if (ready) {
                            view.onRefresh();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRefresh() {
        renderView();
    }

    public void renderView() {
        DebugLog.log("renderView called for " + elementId);
        // Each render starts from an empty view that holds the preloaded minimum height, so the
        // space stays reserved while the data loads.
        removeAllViews();
        applyPreloadedHeight();
        if (elementId == null) {
            // Without an explicit id, the resource name of the view's id is used. A view without a
            // resource id throws NotFoundException, which leaves elementId null, and the method
            // returns.
            try {
                this.elementId = getResources().getResourceEntryName(getId());
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        if (this.elementId == null) return;

        // When getConsentGiven returns true, a placeholder labelled with the element id is shown
        // and measured instead of loading any widget.
        if (InsightsManager.getInstance().getConsentGiven()) {
            resetPreloadedHeight();
            TextView placeholder = new TextView(getContext());
            placeholder.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Twenty units above and below the label, converted through dpToPxValue for
            // setPadding.
            int paddingVertical = (int) UiUtils.dpToPxValue(20.0f);
            placeholder.setPadding(0, paddingVertical, 0, paddingVertical);
            placeholder.setText("Plotline Widget: " + elementId);
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.parseColor("#e8e6f7"));
            placeholder.setTextColor(Color.parseColor("#6255ff"));
            addView(placeholder);

            // Reports the placeholder's size once, with margins, the same way as real content.
            placeholder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    placeholder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) placeholder.getLayoutParams();
                    int width = placeholder.getWidth() + params.leftMargin + params.rightMargin;
                    int height = placeholder.getHeight() + params.topMargin + params.bottomMargin;
                    int widthDp = (int) UiUtils.pxToDp(width);
                    int heightDp = (int) UiUtils.pxToDp(height);
                    DebugLog.log("Plotline Widget:" + widthDp + ", " + heightDp);
                    if (widgetListener != null) widgetListener.onSizeChanged(widthDp, heightDp);
                }
            });

            return;
        }
        // Otherwise the widget is loaded on TaskExecutor and handed to loadWidget.
        WidgetDataLoader loader = new WidgetDataLoader(
            getContext(), elementId, (widget) -> loadWidget(widget)
            );
        TaskExecutor.executeTask(loader);
    }

    /**
     * Drops the minimum height only when a positive preloaded value exists for this element; a
     * value of another type throws ClassCastException, which is only printed.
     */
    public void resetPreloadedHeight() {
        try {
            if (InsightsManager.getInstance().getMetricValues().containsKey(elementId)) {
                Double height = (Double) InsightsManager.getInstance().getMetricValues().get(elementId);
                if (height != null && height > 0) {
                    DebugLog.log("[Preloaded Height] Resetting preloaded height " + height);
                    setMinimumHeight(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The metric value is looked up by elementId and converted through dpToPxValue into the
     * minimum height. A missing, zero or negative value leaves the height unchanged.
     */
    public void applyPreloadedHeight() {
        try {
            if (InsightsManager.getInstance().getMetricValues().containsKey(elementId)) {
                Double height = (Double) InsightsManager.getInstance().getMetricValues().get(elementId);
                if (height != null && height > 0) {
                    DebugLog.log("[Preloaded Height] Setting preloaded height " + height);
                    setMinimumHeight((int) UiUtils.dpToPxValue(height.floatValue()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
