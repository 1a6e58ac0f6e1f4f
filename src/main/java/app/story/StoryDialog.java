/*
 * Full-screen dialog that plays a list of stories, each one as a ViewPager2 of slides with a row
 * of progress bars, a title, a background image, a close button and an optional call-to-action
 * overlay. showCurrentStory binds the current story, builds the pager at its first unseen slide
 * and places the overlay; moves between slides and stories go through the StoryController methods,
 * which rebuild the progress bars and record a view. A Handler polls the current bar every 100 ms
 * and advances once that bar reaches 100, while an ObjectAnimator started by markCurrentSeen fills
 * it. Stepping past the last slide of the last story, or back from the first slide of the first,
 * dismisses the dialog, which stops polling, notifies the dismiss listener and clears the
 * foreground flag.
 */
package app.story;

import plotline.sdk.ApiRequests;
import app.executor2.TaskExecutor;
import app.insights.CampaignTrigger;
import app.insights.IdRes;
import app.insights.InsightsManager;
import app.insights.LayoutRes;
import app.insights.NotificationScheduler;
import app.insights.ThemeRes;
import app.insights.FlowLauncher;
import app.insights.WidgetLayoutIds;
import app.json.StyleConfig;
import app.json.ViewUtils;
import app.media.LayoutBuilder;
import app.media.UiUtils;
import app.storage.StoryViewUpdateTask;
import app.story2.Layout;
import app.story2.OnAction;
import app.story2.Slide;
import app.story2.Step;
import app.story2.Story;
import app.story2.StoryStyle;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StoryDialog extends Dialog implements StoryController {
    public ViewPager2 pager;
    public List<Story> stories;
    public StoryStyle config;
    public int storyIndex;
    public ObjectAnimator progressAnimator;
    public LinearLayout progressBars;
    /**
     * A no-argument Handler uses the looper of the thread that constructs the dialog; it runs the
     * progress polling.
     */
    public Handler handler = new Handler();
    public Runnable progressRunnable;
    /**
     * Keys are slide ids, not story ids: slides on which markCurrentSeen has run in this dialog,
     * so buildProgressBars can restart their fill when the bars are rebuilt.
     */
    public HashMap<String, Boolean> completedStories = new HashMap<>();
    public final StoryAdapter.DismissCallback dismissListener;
    /**
     * Seen-slide map from the caller, read only to pick each story's starting slide; this class
     * never writes to it, as views are persisted through StoryViewUpdateTask.
     */
    public Map<String, Integer> indexById = new HashMap<>();
    public MaterialTextView titleView;
    public ImageView backgroundImage, closeButton;
    public FrameLayout ctaContainer;
    public View ctaView;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    public final ViewPager2.PageTransformer pageTransformer = (page, position) -> {

    };


    /**
     * Only stores its arguments; views are found in onCreate, so controller methods need the
     * dialog to have been shown first.
     */
    public StoryDialog(Context context, List<Story> stories, int storyIndex, StoryStyle config,
                       Map<String, Integer> indexById,
                       StoryAdapter.DismissCallback dismissListener) {
        super(context, ThemeRes.storyDialog);
        this.stories = stories;
        this.storyIndex = storyIndex;
        this.config = config;
        this.indexById = indexById;
        this.dismissListener = dismissListener;

        // Set back to false in dismiss.
        InsightsManager.setAppInForeground(true);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }


    @Override()
    public void resume() {
        // Reverses pause: fades the overlays back in, resumes a paused bar animation and starts
        // polling again.
        fadeIn(titleView);
        fadeIn(backgroundImage);
        fadeIn(progressBars);
        fadeIn(closeButton);
        fadeIn(ctaView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                progressAnimator != null && progressAnimator.isPaused()) {
            progressAnimator.resume();
        }
        startProgressTimer();
    }

    @Override()
    public void previous() {
        // The previous story opens at its first unseen slide as chosen by setupPager, not at its
        // last slide.
        if (storyIndex > 0) {
            storyIndex--;
            showCurrentStory();
        } else {
            dismiss();
        }

    }

    @Override()
    public void previousPage() {
        // Steps back one slide without smooth scrolling; rebuilding the bars shows earlier slides
        // full and the current one empty, and the slide is tracked as viewed again.
        int currPageInd = pager.getCurrentItem();
        if (currPageInd > 0) {
            pager.setCurrentItem(currPageInd - 1, false);
            trackView();
            buildProgressBars();
            showCta();

        } else {
            previous();
        }

    }

    @Override
    public void dismiss() {
        // Everything runs in one try block, so an exception at any step skips the steps after it
        // and is only printed.
        try {
            super.dismiss();
            if (progressAnimator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                progressAnimator.pause();
            }
            // For dialogs opened from StoryAdapter this reloads seen state and re-sorts the tiles.
            if (dismissListener != null) dismissListener.onDismiss();

            InsightsManager.setAppInForeground(false);
            stopProgressTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override()
    public void next() {

        // On the last story, moving forward ends the dialog.
        if (storyIndex < stories.size() - 1) {
            storyIndex++;
            showCurrentStory();
        } else {
            dismiss();
        }

    }

    @Override()
    public void markCurrentSeen() {
        // Records the slide in completedStories and starts its bar fill, which the polling in
        // startProgressTimer watches to advance.
        String slideId = currentPage().slideId;
        completedStories.put(slideId, true);
        animateProgress(findCurrentProgressBar(), currentPage());
    }

    @Override()
    public void nextPage() {
        int currPageInd = pager.getCurrentItem();
        RecyclerView.Adapter<?> adapter = pager.getAdapter();

        // A missing adapter or the last slide both hand over to the next story.
        if (adapter != null && currPageInd < adapter.getItemCount() - 1) {
            pager.setCurrentItem(currPageInd + 1, false);
            trackView();
            buildProgressBars();
            showCta();
        } else {
            next();
        }
    }

    @Override()
    public void pause() {
        // The bar keeps its progress value, so resume continues the paused fill from where it
        // stopped.
        fadeOut(titleView);
        fadeOut(backgroundImage);
        fadeOut(progressBars);
        fadeOut(closeButton);
        fadeOut(ctaView);

        if (progressAnimator != null && progressAnimator.isRunning() &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            progressAnimator.pause();
        }
        stopProgressTimer();
    }

    @Override()
    public void close() {
        dismiss();
    }


    public final void animateProgress(ProgressBar bar, Slide pageModel) {
        // Fills the bar from 0 to 100 linearly over the slide's duration in milliseconds, e.g.
        // 5000 ms gives 20 points per second; the field keeps the latest animator for pause,
        // resume and dismiss.
        progressAnimator = ObjectAnimator.ofInt(bar, "progress", 0, 100);
        progressAnimator.setDuration(pageModel.duration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    /**
     * Jumps within the current story, doing the same follow-up work as nextPage and previousPage.
     */
    public void goToPage(int index) {
        pager.setCurrentItem(index, false);
        trackView();
        buildProgressBars();
        showCta();

    }

    public final void fadeOut(View view) {
        if (view == null) return;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setDuration(300);
        animator.start();
    }

    public final ProgressBar findCurrentProgressBar() {
        int index = pager.getCurrentItem();
        // Null when the bars are not built yet or the pager index is past the last bar, so callers
        // must check for null.
        if (progressBars == null || index >= progressBars.getChildCount()) return null;
        return (ProgressBar) progressBars.getChildAt(index);
    }

    @Override()
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.dialogStory);

        ctaContainer = findViewById(IdRes.ctaContainer);

        pager = findViewById(IdRes.storyPager);

        pager.setPageTransformer(pageTransformer);
        // Swiping is turned off; slide changes come only from the controller methods.
        pager.setUserInputEnabled(false);

        backgroundImage = findViewById(IdRes.storyThumbnail);
        titleView = findViewById(IdRes.dialogTitle);
        closeButton = findViewById(IdRes.closeButton);
        progressBars = findViewById(IdRes.progressContainer);

        // An error while showing the first story is printed and the dialog still opens with its
        // window setup and close button.
        try {
            showCurrentStory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        Animation animation = AnimationUtils.loadAnimation(getContext(), WidgetLayoutIds.layoutId);
        // The entry animation runs on the whole decor view.
        this.getWindow().getDecorView().startAnimation(animation);


        closeButton.setOnClickListener(this::onCloseClicked);

    }

    public final Slide currentPage() {
        // Depends on the pager's current item, so it is only valid once setupPager has set the
        // adapter for the current story.
        return currentStory().slides.get(pager.getCurrentItem());
    }

    public final Story currentStory() {
        return stories.get(storyIndex);
    }

    public final void trackView() {
        final String storyId = currentStory().storyId;
        final String slideId = currentPage().slideId;

        // Reports a show event; the final flag is true on the story's last slide, e.g. 3 slides at
        // item 2 gives 3 == 3.
        ApiRequests.trackStory(storyId, slideId, "show", "", currentStory().slides.size() == pager.getCurrentItem() + 1);

        // Stores the story id and current slide index in the background.
        TaskExecutor.executeTask(
                new StoryViewUpdateTask(storyId, pager.getCurrentItem()));
    }

    public final void showCta() {
        // The slide's overlay layout is wrapped in a Step so LayoutBuilder can build it like a
        // flow step; every action from the built view goes to onCtaClick, whatever its arguments.
        final Slide pageModel = stories.get(storyIndex).slides.get(pager.getCurrentItem());
        final Step step = new Step();
        step.stepId = pageModel.slideId;
        step.layout = pageModel.overlayLayout;
        final Activity activity = CampaignTrigger.findActivity(this.getContext());
        if (activity == null) {
            return;
        }
        // The previous slide's overlay is removed before the new one is built; if the build
        // returns null, ctaView stays null and nothing is added.
        ctaContainer.removeView(ctaView);
        ctaView = LayoutBuilder.createThemedView(activity, step, new FlowLauncher.ActionListener() {
            @Override
            public void onAction(String flowId, String stepId, String event, String ctaId, String data, boolean dismiss, boolean userAction) {
                onCtaClick();
            }
        });
        if (ctaView == null) {
            return;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM
        );

        ctaView.setLayoutParams(params);
        ctaContainer.addView(ctaView);
        ViewUtils.startBounceAnimation(ctaView);
    }

    public void bindStory() {
        Story currentStory = stories.get(storyIndex);
        // The title uses a default Layout, and the background shows the story's thumbnail image,
        // not its background image.
        LayoutBuilder.styleText(titleView.getContext(), new Layout(), config.slideTitleStyle, titleView, currentStory.storyTitle, true);

        String imageUrl;
        imageUrl = currentStory.thumbnailImg;
        Glide.with(backgroundImage.getContext())
                .load(imageUrl)
                .transform(new CenterCrop())
                .into(backgroundImage);

        Glide.with(closeButton.getContext())
                .load(config.closeButtonUrl)
                .into(closeButton);

    }

    public final void setupPager() {
        Story currentStory = currentStory();
        int currPage;
        // Example: 5 slides with stored index 1 gives 4 > 1, so the pager starts at slide 2;
        // stored index 4 gives 4 > 4 false, so the story restarts at 0.
        int seenIndex = indexById.containsKey(currentStory.storyId)
                ? indexById.get(currentStory.storyId) : -1;

        // Resume at the first unseen slide, or restart when all were seen
        if (currentStory.slides.size() - 1 > seenIndex) {
            currPage = ++seenIndex;
        } else {
            currPage = 0;
        }

        // This dialog is passed to the slide adapter as its StoryController.
        SlideAdapter adapter = new SlideAdapter((FragmentActivity) CampaignTrigger.findActivity(this.getContext()),
                stories.get(storyIndex).slides,
                config,
                this,
                currentStory);

        pager.setAdapter(adapter);
        // The previous story's callback is unregistered before a new one is added, so each page
        // change is handled once rather than once per story viewed.
        if (pageChangeCallback != null) {
            pager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override()
            public void onPageSelected(int index) {
                super.onPageSelected(index);
                // Each newly selected page is rebound through notifyItemChanged.
                adapter.notifyItemChanged(index);
            }
        };
        pager.registerOnPageChangeCallback(pageChangeCallback);

        pager.setCurrentItem(currPage);

        // Bars are built before tracking, and both read the page set just above.
        buildProgressBars();
        trackView();


    }

    public final void startProgressTimer() {
        // Polls every 100 ms; once the current bar reaches 100 it calls nextPage and stops
        // re-posting, because nextPage either rebuilds the bars, which starts a new poll, or moves
        // on through next. With no bar it keeps polling.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                ProgressBar bar = findCurrentProgressBar();
                if (bar != null && bar.getProgress() >= 100) {
                    nextPage();
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        };
        handler.post(progressRunnable);
    }

    /**
     * Does nothing when no poll is pending; clearing the field makes repeated calls harmless.
     */
    public final void stopProgressTimer() {
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    public final void buildProgressBars() {
        // Old bars and the pending poll are cleared first; a new poll starts only after the new
        // bars exist.
        progressBars.removeAllViews();
        stopProgressTimer();
        Story currentStory = stories.get(storyIndex);

        int count = currentStory.slides.size();
        double barWidth = barWidth(count);
        double spaceBetweenBars = UiUtils.dpToPxValue(3);
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);

            int progressTintColor = Color.parseColor("#ffffff");
            int progressBackgroundColor = Color.parseColor("#898989");
            StyleConfig.setProgressTint(bar, progressTintColor);
            StyleConfig.setProgressBackgroundTint(bar, progressBackgroundColor);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) barWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            if (i < count - 1) {
                params.setMargins(0, 0, (int) spaceBetweenBars, 0);
            }

            bar.setLayoutParams(params);
            progressBars.addView(bar);

            // Bars before the current slide show full; the current one and later ones start empty.
            if (i < pager.getCurrentItem()) {
                bar.setProgress(100);
            } else {
                bar.setProgress(0);
            }
        }
        startProgressTimer();
        // A slide already marked seen in this dialog gets its fill restarted from 0 at once;
        // otherwise its bar stays empty until markCurrentSeen is called.
        if (completedStories.containsKey(currentPage().slideId)) {
            markCurrentSeen();
        }
    }

    public final void showCurrentStory() {

        // Order matters: setupPager needs the bound story, and showCta reads the pager's current
        // item that setupPager sets.
        bindStory();
        setupPager();
        showCta();
    }

    @Override()
    public void onCtaClick() {
        // Uses the first BUTTON found depth-first in the overlay; with none, nothing is tracked
        // and the dialog stays open.
        final OnAction action = findButton(currentPage().overlayLayout);
        if (action == null) {
            return;
        }
        // effect chooses the behaviour and target carries its payload: a URL for REDIRECT and a
        // JSON string for COPY_TEXT and CALLBACK.
        final String redirectPlatform = action.effect;
        final String redirectUrl = action.target;
        final String actionDesc = action.action;
        final String targetPlatform = action.platform;
        final Activity activity = CampaignTrigger.findActivity(this.getContext());

        if (redirectPlatform != null) {
            switch (redirectPlatform) {
                case "REDIRECT":
                    // A registered widget listener takes the URL; otherwise an ACTION_VIEW intent
                    // is started from the host activity when one is found.
                    if (redirectUrl != null && targetPlatform.equals("ANDROID")) {
                        try {
                            if (InsightsManager.getInstance().getWidgetListener() != null) {
                                InsightsManager.getInstance().getWidgetListener().onRedirect(redirectUrl);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(redirectUrl));
                                if (activity != null)
                                    activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "COPY_TEXT":
                    if (redirectUrl != null) {
                        try {
                            // The target JSON supplies copyText for the clipboard and copyToast
                            // for a long toast.
                            JSONObject jsonObject = new JSONObject(redirectUrl);
                            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData sampleClipData = ClipData.newPlainText("Acme", jsonObject.getString("copyText"));
                            clipboardManager.setPrimaryClip(sampleClipData);
                            Toast.makeText(activity, jsonObject.getString("copyToast"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case "REQUEST_PUSH_PERMISSION":
                    if (redirectUrl != null) {
                        try {
                            // For these settings effects the target only needs to be non-null; its
                            // content is not read.
                            NotificationScheduler.requestPushPermission(CampaignTrigger.findActivity(getContext()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "CALLBACK":
                    if (redirectUrl != null && targetPlatform.equals("ANDROID")) {
                        try {
                            JSONObject jsonObject = new JSONObject(redirectUrl);
                            if (InsightsManager.getInstance().getStoryListener() != null) {
                                HashMap<String, String> callbackData = new HashMap<>();
                                // Every JSON key is copied with its value read as a string into
                                // the map given to the story listener; with no listener nothing
                                // happens.
                                Iterator<String> keysItr = jsonObject.keys();
                                while (keysItr.hasNext()) {
                                    String key = keysItr.next();
                                    callbackData.put(key, jsonObject.getString(key));
                                }
                                InsightsManager.getInstance().getStoryListener()
                                        .onCallback(callbackData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "REDIRECT_TO_SETTINGS":
                    if (redirectUrl != null) {
                        try {
                            NotificationScheduler.openNotificationSettings(CampaignTrigger.findActivity(getContext()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

        // Any button tap that gets this far, including unknown or null effects, is tracked as a
        // click with the action description and then closes the dialog.
        ApiRequests.trackStory(currentStory().storyId,
                currentPage().slideId,
                "click",
                actionDesc,
                false
        );
        dismiss();
    }

    public final double barWidth(int pageCount) {
        double screenWidth = UiUtils.getRootViewWidth(getContext(), 0);
        double spaceBetweenBars = UiUtils.dpToPxValue(3);
        // Example: a 1080 px root width, a 3 dp gap that comes to 9 px, and 4 slides gives (1080 -
        // 27) / 4 = 263.25, cut to 263 px when cast.
        return (screenWidth - spaceBetweenBars * (pageCount - 1)) / pageCount;
    }

    public final void fadeIn(View view) {
        if (view == null) return;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(300);
        animator.start();
    }

    public OnAction findButton(Layout layout) {
        // Depth-first search returning the first BUTTON's onAction; a BUTTON whose onAction is
        // null yields null, so the search moves on to the next sibling.
        if (layout.layoutType.equals("BUTTON")) {
            return layout.onAction;
        }
        for (Layout childLayout : layout.layouts) {
            final OnAction action = findButton(childLayout);
            if (action != null) {
                return action;
            }
        }
        return null;
    }
}
