/*
 * Turns a tree of Layout nodes into Android views. buildView switches on each node's layoutType
 * and recurses into child layouts for containers, grids, scrolls, carousels and video overlays. It
 * returns null for the whole tree as soon as any node cannot be built. Sizes, margins and padding
 * are dp values on each Layout, with -1 meaning match parent, and the padding and margin arrays
 * are read as top, right, bottom, left. Clickable nodes pass the step id and the node's onAction
 * fields to the FlowLauncher.ActionListener. The collect methods walk the same tree, node before
 * children, to gather placeholders, videos, preloadable web views, fonts and image URLs.
 */
package app.media;

import app.insights.DrawableRes;
import app.insights.FlowLauncher;
import app.insights.InsightsManager;
import app.insights.ThemeRes;
import app.carousel.CarouselLayout;
import app.json.DebugLog;
import app.json.FontLoader;
import app.json.StyleConfig;
import app.json.ViewUtils;
import app.animation.Animation2;
import app.story.WatchCallback;
import app.story2.ConditionSpec;
import app.story2.GridConfig;
import app.story2.Layout;
import app.story2.Step;
import app.story2.SurveyQuestion;
import app.story2.TextStyle;
import plotline.sdk.ApiRequests;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Has only static methods and keeps no state of its own. Each call builds new views, except that a
 * WEBVIEW node reuses the Animation2 already stored on its Layout.
 */
public class LayoutBuilder {

    /**
     * Entry point for a whole step: builds step.layout inside a ContextThemeWrapper over
     * ThemeRes.baseTheme, so every view in the tree is created against that theme rather than the
     * caller's.
     */
    public static View createThemedView(Context context, Step step, FlowLauncher.ActionListener listener) {
        Layout layout = step.layout;
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, ThemeRes.baseTheme);
        return createView(themedContext, layout, step, listener, false);
    }

    /**
     * Builds a view for a survey question's content. It passes an empty Step and a null listener,
     * so any click handlers attached in the tree find no listener and do nothing.
     */
    public static View createPreviewView(Context context, SurveyQuestion question) {
        Layout layout = question.content;
        // No preview is made when the question has no content layout or carries an image URL; the
        // caller gets null in both cases.
        if (layout == null || question.imageUrl != null) {
            return null;
        }
        return createView(context, layout, new Step(), null, false);
    }

    /**
     * Same as buildView with enableImpression fixed to true; the grid rows built by buildRows go
     * through here as well.
     */
    public static View createView(Context context, Layout layout, Step step, FlowLauncher.ActionListener listener, boolean disableAction) {
        return buildView(context, layout, step, listener, disableAction, true);
    }

    /**
     * Returns the view for one Layout node, or null when its type is unknown or when it or any
     * descendant cannot be built. disableAction only changes which kind of layout params a
     * CONTAINER gets. enableImpression is passed down unchanged and sent as the sixth onAction
     * argument by BUTTON and IMAGE clicks.
     */
    public static View buildView(Context context, Layout layout, Step step, FlowLauncher.ActionListener listener, boolean disableAction, boolean enableImpression) {
        TextStyle styles = layout.styles;
        String layoutType = layout.layoutType;

        // Only the types listed below produce a view; any other layoutType skips the switch and
        // reaches the null return at the end.
        switch (layoutType) {
            case "CONTAINER":
                MaterialCardView cardView = new MaterialCardView(context);
                LinearLayout containerLayout = new LinearLayout(context);
                ViewGroup.LayoutParams containerParams;

                // Params for the inner LinearLayout that holds the children. The outer card gets
                // containerParams instead.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                // With disableAction the card gets FrameLayout params, which the VIDEO case needs
                // when it casts its overlay content's params. Otherwise the card gets LinearLayout
                // params carrying the node's layoutWeight, so it can share space inside a parent
                // LinearLayout.
                if (disableAction) {
                    containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, layout.layoutWeight);
                }

                // The padding array is top, right, bottom, left, while setPadding takes left, top,
                // right, bottom. For example, padding {4, 8, 12, 16} gives left 16, top 4, right 8
                // and bottom 12, each converted by dpToPxValue.
                containerLayout.setPadding(
                        (int) UiUtils.dpToPxValue(layout.padding[3]),
                        (int) UiUtils.dpToPxValue(layout.padding[0]),
                        (int) UiUtils.dpToPxValue(layout.padding[1]),
                        (int) UiUtils.dpToPxValue(layout.padding[2])
                );

                containerLayout.setLayoutParams(linearParams);

                containerLayout.setOrientation(toOrientation(layout.layoutDirection));

                containerLayout.setGravity(toGravity(layout.alignX));

                // Children are built with disableAction false. The first child that yields null
                // makes the whole container, and so the whole tree, return null.
                for (Layout childLayout : layout.layouts) {
                    View childView = buildView(context, childLayout, step, listener, false, enableImpression);
                    if (childView == null) {
                        return null;
                    }

                    // With EQUAL distribution each child gets width 0 and weight 1, so the
                    // children split the container's width evenly. Each child's own margin array
                    // is reapplied in left, top, right, bottom order. Other distributions keep
                    // whatever params the child was built with.
                    if (layout.distribution.equals(Layout.EQUAL)) {
                        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                        childParams.setMargins(
                                (int) UiUtils.dpToPxValue(childLayout.margin[3]),
                                (int) UiUtils.dpToPxValue(childLayout.margin[0]),
                                (int) UiUtils.dpToPxValue(childLayout.margin[1]),
                                (int) UiUtils.dpToPxValue(childLayout.margin[2])
                        );
                        childView.setLayoutParams(childParams);
                    }
                    containerLayout.addView(childView);
                }

                // applySize writes into containerLayout's params, so it must run after
                // setLayoutParams above. Width is capped by clampHeight and height by clampWidth,
                // each against a root view dimension.
                applySize(containerLayout, clampHeight(context, layout.width), clampWidth(context, layout.height));

                // A width or height of -1 is also applied to the outer card, so the card can fill
                // its parent, not only the inner layout.
                if (layout.width == -1.0F) {
                    containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                if (layout.height == -1.0F) {
                    containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                // The fill color goes on the inner layout, while the card itself is set
                // transparent just below. The card then supplies only the corner radius and the
                // stroke.
                if (StyleConfig.isHexColor(styles.bgColor)) {
                    int bgColor = Color.parseColor(styles.bgColor);
                    containerLayout.setBackgroundColor(bgColor);
                }

                cardView.setLayoutParams(containerParams);
                cardView.setCardBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                // Margins are set only when containerParams is a LinearLayout.LayoutParams, so a
                // container built with disableAction true gets no outer margins.
                applyMargins(cardView, containerParams, layout);
                cardView.addView(containerLayout);

                // borderRadius and borderSize are each optional dp values; when a value is null
                // the card keeps its default radius or stroke.
                if (styles.borderRadius != null) {
                    cardView.setRadius(UiUtils.dpToPxValue(styles.borderRadius));
                }

                if (styles.borderSize != null) {
                    cardView.setStrokeWidth((int) UiUtils.dpToPxValue(styles.borderSize));
                }

                if (StyleConfig.isHexColor(styles.borderColor)) {
                    cardView.setStrokeColor(Color.parseColor(styles.borderColor));
                }

                // Set elevation explicitly to 0 for API level 21+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cardView.setCardElevation(0);
                }

                // The close button goes only on the step's root layout: the identity check keeps
                // nested containers, which share the same step, from each getting one.
                if (step != null && step.showCloseButton) {
                    if (step.layout == layout) {
                        ImageView closeButton = new ImageView(context);
                        closeButton.setImageResource(DrawableRes.closeIcon);
                        if (StyleConfig.isHexColor(step.closeButtonColor)) {
                            closeButton.setImageDrawable(StyleConfig.tintBackground(context, DrawableRes.closeIcon, Color.parseColor(step.closeButtonColor)));
                        }
                        closeButton.setAdjustViewBounds(true);
                        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);

                        // The button sits in its own round, transparent card so that the padding
                        // around the icon is part of the clickable area.
                        MaterialCardView closeCardView = new MaterialCardView(context);
                        closeCardView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                        closeCardView.setRadius(360);
                        // The square side is the icon size plus padding on both sides. For
                        // example, closeButtonSize 24 and closeButtonPadding 4 give 24 + 2 * 4 =
                        // 32 dp.
                        FrameLayout.LayoutParams button_layout_params = new FrameLayout.LayoutParams(
                                (int) UiUtils.dpToPxValue(step.closeButtonSize + 2 * step.closeButtonPadding),
                                (int) UiUtils.dpToPxValue(step.closeButtonSize + 2 * step.closeButtonPadding)
                        );

                        closeCardView.setContentPadding(
                                (int) UiUtils.dpToPxValue(step.closeButtonPadding),
                                (int) UiUtils.dpToPxValue(step.closeButtonPadding),
                                (int) UiUtils.dpToPxValue(step.closeButtonPadding),
                                (int) UiUtils.dpToPxValue(step.closeButtonPadding)
                        );

                        // END gravity places the button at the trailing edge of the outer card.
                        // Because it is added after containerLayout, the card's frame draws it
                        // over the content.
                        button_layout_params.gravity = Gravity.END;

                        // Set elevation explicitly to 0 for API level 21+
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            closeCardView.setElevation(0);
                        }

                        closeCardView.setLayoutParams(button_layout_params);

                        closeCardView.addView(closeButton);

                        // Closing sends the step id with null action, effect, target and platform,
                        // and true for both trailing flags.
                        closeCardView.setOnClickListener(view -> {
                            if (listener != null) {
                                listener.onAction(
                                        step.stepId,
                                        null,
                                        null,
                                        null,
                                        null,
                                        true,
                                        true
                                );
                            }
                        });

                        cardView.addView(closeCardView);
                    }
                }

                // The whole card becomes clickable only for WIDGET steps whose onAction has a
                // non-empty action and effect. Its click sends false for both trailing flags.
                if (step.stepType.equals("WIDGET") && !layout.onAction.action.isEmpty() && !layout.onAction.effect.isEmpty()) {
                    cardView.setOnClickListener(view -> {
                        if (listener != null) {
                            listener.onAction(
                                    step.stepId,
                                    layout.onAction.action,
                                    layout.onAction.effect,
                                    layout.onAction.target,
                                    layout.onAction.platform,
                                    false,
                                    false
                            );
                        }
                    });
                }

                return cardView;
            // Text and button nodes both use MaterialTextView; TEXT gets no click handling.
            case "TEXT":
                MaterialTextView textView = new MaterialTextView(context);

                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        layout.layoutWeight
                );
                textView.setLayoutParams(textParams);

                applySize(textView, clampHeight(context, layout.width), clampWidth(context, layout.height));

                // Replaces user placeholders in the value from step.customParams. A null result
                // drops the whole tree.
                String textContent = resolveText(layout.value, step);
                if (textContent == null) {
                    return null;
                }
                // hideOnLoad is false here, so the text stays visible while a custom font loads
                // and the typeface is swapped in later.
                styleText(context, layout, styles, textView, textContent, false);
                // Runs after setLayoutParams because it writes margins into the same textParams
                // object the view already holds.
                applySpacing(textView, textParams, layout);
                return textView;
            // Uses the Animation2 stored on the Layout when one exists. Such views are gathered up
            // front by collectWebViews for nodes marked preloadWebview; otherwise a new one is
            // built here.
            case "WEBVIEW":
                Animation2 webview = layout.animation;
                if (webview == null) {
                    DebugLog.log("Webview not preloaded, creating new one");
                    webview = new Animation2(context, layout);
                }

                // The listener is attached on every build, so a reused web view reports actions to
                // the current caller's listener.
                webview.setActionListener(listener);
                webview.setBackgroundColor(Color.TRANSPARENT);

                LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        layout.layoutWeight);
                webview.setLayoutParams(webviewParams);
                applySize(webview, clampHeight(context, layout.width), clampWidth(context, layout.height));
                applySpacing(webview, webviewParams, layout);

                // Gravity is changed on the params object after it is attached; since the view
                // holds that same object, the change takes effect.
                webviewParams.gravity = toGravity(layout.alignX);

                return webview;
            case "HORIZONTALSCROLL":
            case "GRID":
                // Both types share buildRows. A horizontal scroll wraps the rows in a
                // HorizontalScrollView; a grid wraps them in a card.
                Boolean isHorizontalScroll = layout.layoutType.equals("HORIZONTALSCROLL");
                LinearLayout rowsLayout = buildRows(context, step, layout, listener, styles, isHorizontalScroll);
                // buildRows returns null when there are no columns, no children or a child that
                // fails to build, and that null ends the whole tree here.
                if (rowsLayout == null) {
                    return null;
                }

                if (isHorizontalScroll) {
                    HorizontalScrollView scrollView = new HorizontalScrollView(context);
                    scrollView.setHorizontalScrollBarEnabled(false);

                    LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // Only the top and bottom margins go on the scroll view. The left and right
                    // outer margins are applied inside buildRows to the first and last columns, so
                    // they scroll with the content.
                    scrollParams.setMargins(
                            0,
                            (int) UiUtils.dpToPxValue(layout.margin[0]),
                            0,
                            (int) UiUtils.dpToPxValue(layout.margin[2])
                    );

                    if (layout.width == -1.0F) {
                        scrollParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }

                    if (layout.height == -1.0F) {
                        scrollParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }

                    scrollView.setLayoutParams(scrollParams);

                    scrollView.addView(rowsLayout);

                    return scrollView;
                }

                // A grid is wrapped in a transparent card that fills its parent's width by default
                // and gets the node's margins through applyMargins.
                MaterialCardView gridCardView = new MaterialCardView(context);

                LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                gridCardView.setLayoutParams(gridParams);
                gridCardView.setCardBackgroundColor(context.getResources().getColor(android.R.color.transparent));

                if (layout.width == -1.0F) {
                    gridParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                if (layout.height == -1.0F) {
                    gridParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                applyMargins(gridCardView, gridParams, layout);

                gridCardView.addView(rowsLayout);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    gridCardView.setCardElevation(0);
                }

                return gridCardView;
            // A button is a styled text view with a click listener rather than a platform Button.
            case "BUTTON":
                MaterialTextView button = new MaterialTextView(context);
                LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        layout.layoutWeight
                );

                button.setLayoutParams(button_params);

                applySize(button, clampHeight(context, layout.width), clampWidth(context, layout.height));

                String buttonContent = resolveText(layout.value, step);
                if (buttonContent == null) {
                    return null;
                }

                // Uses ViewUtils.animateTextStyle only when styles.shouldAnimate is set and the
                // device runs API 21 or later; otherwise the text gets the same static styling as
                // TEXT.
                if (styles.shouldAnimate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ViewUtils.animateTextStyle(context, layout, styles, button, buttonContent);
                } else {
                    styleText(context, layout, styles, button, buttonContent, false);
                }

                applySpacing(button, button_params, layout);

                // Set after applySpacing on the same params object, so both the margins and the
                // alignment apply to the attached view.
                button_params.gravity = toGravity(layout.alignX);

                // With an onAction, the click forwards its action, effect, target and platform.
                // Without one, it still notifies the listener with nulls, so a tap is reported
                // either way.
                if (layout.onAction != null) {
                    button.setOnClickListener(view -> {
                        if (listener != null) {
                            listener.onAction(
                                    step.stepId,
                                    layout.onAction.action,
                                    layout.onAction.effect,
                                    layout.onAction.target,
                                    layout.onAction.platform,
                                    enableImpression,
                                    false
                            );
                        }
                    });
                } else {
                    button.setOnClickListener(view -> {
                        if (listener != null) {
                            listener.onAction(
                                    step.stepId,
                                    null,
                                    null,
                                    null,
                                    null,
                                    enableImpression,
                                    false
                            );
                        }
                    });
                }

                return button;
            // A plain image stretched to its bounds with FIT_XY. Its click forwards onAction
            // unless the effect is NONE.
            case "IMAGE":
                ImageView imageView = new ImageView(context);

                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        layout.layoutWeight);
                imageParams.gravity = toGravity(layout.alignX);
                imageView.setLayoutParams(imageParams);

                applySpacing(imageView, imageParams, layout);

                applySize(imageView, clampHeight(context, layout.width), clampWidth(context, layout.height));

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // When either dimension is 0 (left as wrap content by applySize), adjustViewBounds
                // lets the view resize that side to the image's aspect ratio.
                if (layout.width == 0 || layout.height == 0) {
                    imageView.setAdjustViewBounds(true);
                }

                if (StyleConfig.isHexColor(styles.bgColor)) {
                    int bgColor = Color.parseColor(styles.bgColor);
                    imageView.setBackgroundColor(bgColor);
                }

                // Loading is handed to UiUtils.loadImage with the node value as the source;
                // collectImageUrls gathers the same values.
                UiUtils.loadImage(layout.value, context, imageView);

                imageView.setOnClickListener(view -> {
                    // Objects.equals is used, so a null effect does not throw here and is treated
                    // as a normal action.
                    if (listener != null && !Objects.equals(layout.onAction.effect, "NONE")) {
                        listener.onAction(step.stepId,
                                layout.onAction.action,
                                layout.onAction.effect,
                                layout.onAction.target,
                                layout.onAction.platform,
                                enableImpression,
                                false
                        );
                    }
                });

                return imageView;
            // Like IMAGE, but the corners are rounded through the shape appearance model, and no
            // click listener is attached.
            case "SHAPEABLEIMAGE":
                ShapeableImageView imageView_ = new ShapeableImageView(context);

                LinearLayout.LayoutParams imageParams_ = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        layout.layoutWeight);
                imageParams_.gravity = toGravity(layout.alignX);
                imageView_.setLayoutParams(imageParams_);

                applySpacing(imageView_, imageParams_, layout);

                applySize(imageView_, clampHeight(context, layout.width), clampWidth(context, layout.height));

                // Copies the current shape model with every corner set to borderRadius, converted
                // by dpToPxValue, and installs the copy.
                if (styles.borderRadius != null) {
                    ShapeAppearanceModel shapeAppearanceModel = imageView_.getShapeAppearanceModel().withCornerSize(UiUtils.dpToPxValue(styles.borderRadius));
                    imageView_.setShapeAppearanceModel(shapeAppearanceModel);
                }

                if (StyleConfig.isHexColor(styles.bgColor)) {
                    int bgColor = Color.parseColor(styles.bgColor);
                    imageView_.setBackgroundColor(bgColor);
                }

                imageView_.setScaleType(ImageView.ScaleType.FIT_XY);

                if (layout.width == 0 || layout.height == 0) {
                    imageView_.setAdjustViewBounds(true);
                }

                UiUtils.loadImage(layout.value, context, imageView_);

                return imageView_;
            // Builds its params before the view so they can be attached as soon as
            // StackedAdView.create returns one. A null from create drops the whole tree.
            case "REWARD":
                LinearLayout.LayoutParams rewardViewParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        layout.layoutWeight
                );
                rewardViewParams.gravity = toGravity(layout.alignX);

                FrameLayout rewardView = StackedAdView.create(context, layout, step, listener);

                if (rewardView != null) {
                    rewardView.setLayoutParams(rewardViewParams);
                    applySpacing(rewardView, rewardViewParams, layout);
                    applySize(rewardView, clampHeight(context, layout.width), clampWidth(context, layout.height));

                    return rewardView;
                } else {
                    return null;
                }
            case "VIDEO":
                // On API 23 (M) and below no video view is made, which drops the whole tree.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    return null;
                }

                LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, layout.layoutWeight);
                videoParams.gravity = toGravity(layout.alignX);

                // A node that asks for visible controls is not built here and also makes the whole
                // tree return null.
                if (layout.videoSettings.showControls) {
                    return null;
                }

                View content;

                // Only the first child is used, as overlay content, and it is built with
                // disableAction true so a CONTAINER child carries FrameLayout params. Any further
                // children are ignored.
                if (layout.layouts.size() > 0) {
                    content = buildView(context, layout.layouts.get(0), step, listener, true, enableImpression);

                    if (content == null) {
                        return null;
                    }

                    // The cast expects FrameLayout.LayoutParams, which is what a CONTAINER built
                    // with disableAction true holds; the child's own alignX then places it inside
                    // the overlay.
                    FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) content.getLayoutParams();
                    contentParams.gravity = toGravity(layout.layouts.get(0).alignX);

                } else {
                    content = null;
                }

                VideoOverlayView videoLayout = new VideoOverlayView(context, layout, content, step, new WatchCallback() {
                    @Override public void onWatched(String watchTime) {
                        // The flow and story ids are read when the video reports a watch, not when
                        // the view is built. The event is skipped if the flow id or step id is
                        // null or empty.
                        String flowId = InsightsManager.getInstance().getCampaignStore().flowId;
                        String storyId = InsightsManager.getInstance().getCampaignStore().storyId;
                        if (flowId == null || flowId.isEmpty() || step.stepId == null || step.stepId.isEmpty()) {
                            return;
                        }
                        // Reports a videoWatched event for this step with the watch time given by
                        // the overlay.
                        ApiRequests.trackFlow(flowId, step.stepId, storyId, "videoWatched", watchTime, false, null);
                    }
                });

                videoLayout.setLayoutParams(videoParams);

                applySpacing(videoLayout, videoParams, layout);

                applySize(videoLayout, clampHeight(context, layout.width), clampWidth(context, layout.height));

                return videoLayout;
            case "CAROUSEL":
                // Every page is built before the carousel is created. If any page fails, nothing
                // is returned, so CarouselLayout never gets a partial list.
                ArrayList<View> pages = new ArrayList<>();
                int pagesCnt = layout.layouts.size();

                for (int i = 0; i < pagesCnt; i++) {
                    View pageView = buildView(context, layout.layouts.get(i), step, listener, false, enableImpression);

                    if (pageView == null) {
                        return null;
                    }
                    pages.add(pageView);
                }
                RelativeLayout carousel_view = new CarouselLayout(context, layout, pages);

                LinearLayout.LayoutParams carouselParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, layout.layoutWeight);

                carousel_view.setLayoutParams(carouselParams);

                applySpacing(carousel_view, carouselParams, layout);

                applySize(carousel_view, clampHeight(context, layout.width), clampWidth(context, layout.height));

                return carousel_view;
        }

        return null;
    }

    /**
     * Lays out the children of a GRID or HORIZONTALSCROLL node as a vertical stack of horizontal
     * rows, gridSettings.columns per row. It returns null on an empty or column-less grid or when
     * any child fails to build.
     */
    public static LinearLayout buildRows(
            Context context, Step step, Layout layout, FlowLauncher.ActionListener listener, TextStyle styles, Boolean isHorizontalScroll
    ) {

        LinearLayout rowsLayout = new LinearLayout(context);

        rowsLayout.setOrientation(LinearLayout.VERTICAL);
        rowsLayout.setLayoutParams(
                new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        );

        GridConfig gridSettings = layout.gridSettings;

        // Guarding columns <= 0 also keeps the division below from dividing by zero.
        if (gridSettings.columns <= 0 || layout.layouts.isEmpty()) {
            return null;
        }

        // Rounds up so that a partial last row still gets made. For example, 7 children in 3
        // columns give ceil(7 / 3.0) = 3 rows, the last holding one child.
        int rowsCount = (int) Math.ceil((double) layout.layouts.size() / gridSettings.columns);
        int count = 0;

        for (int row = 0; row < rowsCount; row++) {
            LinearLayout rowLayout = new LinearLayout(context);

            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(
                    new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            );

            // count moves across rows, so children fill the grid row by row. Slots past the last
            // child are left empty rather than padded.
            for (int col = 0; col < gridSettings.columns; col++) {
                if (count < layout.layouts.size()) {
                    Layout childLayout = layout.layouts.get(count++);
                    // Built through createView, so grid children always get enableImpression true.
                    View childView = createView(context, childLayout, step, listener, false);

                    if (childView == null) {
                        return null;
                    }

                    // By default each cell gets weight 1, so the cells share the row width evenly
                    // and fill its height.
                    LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            1.0f
                    );

                    if (isHorizontalScroll) {
                        // In a horizontal scroll each cell takes a fixed size from its child
                        // layout's first sub-layout width and height, through dpToPxValue,
                        // replacing the weighted params. This needs that sub-layout to exist.
                        int childWidth = (int) UiUtils.dpToPxValue(childLayout.layouts.get(0).width);
                        int childHeight = (int) UiUtils.dpToPxValue(childLayout.layouts.get(0).height);

                        childParams = new LinearLayout.LayoutParams(childWidth, childHeight);
                    }

                    // For a container cell the first inner view, the inner LinearLayout of a
                    // CONTAINER card, is stretched to fill the cell.
                    if (childView instanceof ViewGroup) {
                        ViewGroup titleContainer = (ViewGroup) childView;

                        if (titleContainer.getChildCount() > 0) {
                            View title = titleContainer.getChildAt(0);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            );
                            title.setLayoutParams(params);
                        }
                    }

                    // Columns after the first are separated by horizontalSpacing. In a horizontal
                    // scroll the first column instead takes the node's outer left margin
                    // (margin[3]).
                    int leftMargin = col != 0 ? (int) UiUtils.dpToPxValue(gridSettings.horizontalSpacing) : 0;
                    int rightMargin = (int) UiUtils.dpToPxValue(layout.margin[1]);

                    if (isHorizontalScroll && col == 0) {
                        leftMargin = (int) UiUtils.dpToPxValue(layout.margin[3]);
                    }

                    // Only the last column of a horizontal scroll keeps the outer right margin
                    if (!isHorizontalScroll || col != (gridSettings.columns - 1)) {
                        rightMargin = 0;
                    }

                    // Rows after the first are separated by verticalSpacing above them; there is
                    // never a bottom margin.
                    childParams.setMargins(
                            leftMargin,
                            row != 0 ? (int) UiUtils.dpToPxValue(gridSettings.verticalSpacing) : 0,
                            rightMargin,
                            0
                    );
                    childView.setLayoutParams(childParams);

                    rowLayout.addView(childView);
                }
            }
            rowsLayout.addView(rowLayout);
        }

        // Padding is applied to the rows container in the same top, right, bottom, left array
        // order as elsewhere.
        rowsLayout.setPadding(
                (int) UiUtils.dpToPxValue(layout.padding[3]),
                (int) UiUtils.dpToPxValue(layout.padding[0]),
                (int) UiUtils.dpToPxValue(layout.padding[1]),
                (int) UiUtils.dpToPxValue(layout.padding[2])
        );

        if (StyleConfig.isHexColor(styles.bgColor)) {
            int bgColor = Color.parseColor(styles.bgColor);
            rowsLayout.setBackgroundColor(bgColor);
        }

        // Sizes the rows container from the node's own width and height, after its params were set
        // above.
        applySize(rowsLayout, clampHeight(context, layout.width), clampWidth(context, layout.height));

        return rowsLayout;
    }

    /**
     * Searches depth first and returns the first VideoOverlayView found in child order, or null
     * when the tree has none.
     */
    public static VideoOverlayView findVideoLayout(View view) {
        if (view == null) {
            return null;
        } else if (view instanceof VideoOverlayView) {
            return (VideoOverlayView) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                VideoOverlayView videoView = findVideoLayout(child);
                if (videoView != null) {
                    return videoView;
                }
            }
        }
        return null;
    }

    /**
     * Caps the given value at the root view width that UiUtils.getRootViewWidth reports for this
     * context. Smaller values, including 0 and -1, pass through unchanged.
     */
    public static Float clampHeight(Context context, Float height) {
        Float maxHeight = (float) UiUtils.getRootViewWidth(context, 0);

        if (height > maxHeight) {
            return maxHeight;
        }

        return height;
    }

    /**
     * Caps the given value at the root view height that UiUtils.getRootViewHeight reports. Like
     * clampHeight it leaves 0 and -1 untouched, so applySize still sees those markers.
     */
    public static Float clampWidth(Context context, Float width) {
        Float maxWidth = (float) UiUtils.getRootViewHeight(context, 0);

        if (width > maxWidth) {
            return maxWidth;
        }

        return width;
    }

    /**
     * Wraps the text in b, i, u and s tags for whichever of BOLD, ITALIC, UNDERLINE and
     * STRIKETHROUGH appear in the list. The result is parsed with Html.fromHtml, so the
     * CharSequence carries spans instead of markup. The text itself is parsed as HTML too, so any
     * tags in it are interpreted.
     */
    public static CharSequence applyTextStyles(List<String> styles, String text) {
        StringBuilder prefixBuilder = new StringBuilder();
        StringBuilder suffixBuilder = new StringBuilder();

        for(int i = 0; i < styles.size(); i++) {
            if (styles.contains("BOLD")) {
                prefixBuilder.append("<b>");
                suffixBuilder.append("</b>");
            }

            if (styles.contains("ITALIC")) {
                prefixBuilder.append("<i>");
                suffixBuilder.append("</i>");
            }

            if (styles.contains("UNDERLINE")) {
                prefixBuilder.append("<u>");
                suffixBuilder.append("</u>");
            }

            if (styles.contains("STRIKETHROUGH")) {
                prefixBuilder.append("<s>");
                suffixBuilder.append("</s>");
            }
        }

        String htmlText = prefixBuilder.toString() + text + suffixBuilder.toString();

        return Html.fromHtml(htmlText);
    }

    /**
     * Replacement runs only when extractUserPlaceholders finds at least one placeholder; otherwise
     * the input string is returned as is.
     */
    public static String resolveText(String text, Step step) {
        List<String> placeholders = UiUtils.extractUserPlaceholders(text);
        if (placeholders.size() > 0) {
            text = UiUtils.replaceUserPlaceholders(text, step.customParams);
        }
        return text;
    }

    /**
     * Gathers, node before children, the user placeholders found in TEXT and BUTTON values across
     * the tree. Duplicates are kept.
     */
    public static List<String> collectTexts(Layout layout) {
        List<String> texts = new ArrayList<>();

        if (layout.layoutType.equals("TEXT") || layout.layoutType.equals("BUTTON")) {
            texts.addAll(UiUtils.extractUserPlaceholders(layout.value));
        }

        for (Layout childLayout : layout.layouts) {
            texts.addAll(collectTexts(childLayout));
        }

        return texts;
    }

    /**
     * Collects VIDEO nodes that have both video settings and a value, searching the whole subtree,
     * including inside other videos.
     */
    public static List<Layout> collectVideos(Layout layout) {
        List<Layout> videos = new ArrayList<>();

        if (layout.layoutType.equals("VIDEO") && layout.videoSettings != null && layout.value != null) {
            videos.add(layout);
        }

        for (Layout childLayout : layout.layouts) {
            videos.addAll(collectVideos(childLayout));
        }

        return videos;
    }

    /**
     * Collects WEBVIEW nodes flagged preloadWebview; these are the nodes whose Layout can hold a
     * ready Animation2 for buildView to reuse.
     */
    public static List<Layout> collectWebViews(Layout layout) {
        List<Layout> webviews = new ArrayList<>();

        if (layout.layoutType.equals("WEBVIEW") && layout.preloadWebview) {
            webviews.add(layout);
        }

        for (Layout childLayout : layout.layouts) {
            webviews.addAll(collectWebViews(childLayout));
        }

        return webviews;
    }

    /**
     * Collects a ConditionSpec for each node whose styles pass isValid, node before children.
     */
    public static List<ConditionSpec> collectFonts(Layout layout) {
        List<ConditionSpec> fonts = new ArrayList<>();

        // A node with null styles returns at once, so fonts on its children are not collected
        // either.
        if (layout.styles == null) {
            return fonts;
        }

        ConditionSpec font = new ConditionSpec(layout.styles);

        if (font.isValid()) {
            fonts.add(font);
        }

        for (Layout childLayout : layout.layouts) {
            fonts.addAll(collectFonts(childLayout));
        }

        return fonts;
    }

    /**
     * Gathers the image sources an image node or video controls will load, node before children.
     * An IMAGE or SHAPEABLEIMAGE value is added without any null or empty check.
     */
    public static List<String> collectImageUrls(Layout layout) {
        List<String> imageUrls = new ArrayList<>();

        if (layout.layoutType.equals("IMAGE") || layout.layoutType.equals("SHAPEABLEIMAGE")) {
            imageUrls.add(layout.value);
        }

        // For a video, each non-empty control icon URL is added in the order pause, play, mute,
        // unmute, expand, minimize.
        if (layout.layoutType.equals("VIDEO") && layout.videoSettings != null) {
            if (layout.videoSettings.pauseButtonUrl != null && !layout.videoSettings.pauseButtonUrl.isEmpty()) {
                imageUrls.add(layout.videoSettings.pauseButtonUrl);
            }
            if (layout.videoSettings.playButtonUrl != null && !layout.videoSettings.playButtonUrl.isEmpty()) {
                imageUrls.add(layout.videoSettings.playButtonUrl);
            }
            if (layout.videoSettings.muteUrl != null && !layout.videoSettings.muteUrl.isEmpty()) {
                imageUrls.add(layout.videoSettings.muteUrl);
            }
            if (layout.videoSettings.unmuteUrl != null && !layout.videoSettings.unmuteUrl.isEmpty()) {
                imageUrls.add(layout.videoSettings.unmuteUrl);
            }

            if (!layout.videoSettings.expandUrl.isEmpty()) {
                imageUrls.add(layout.videoSettings.expandUrl);
            }
            if (!layout.videoSettings.minimizeUrl.isEmpty()) {
                imageUrls.add(layout.videoSettings.minimizeUrl);
            }
        }

        for (Layout childLayout : layout.layouts) {
            imageUrls.addAll(collectImageUrls(childLayout));
        }

        return imageUrls;
    }

    /**
     * Requires the view to already have layout params. Positive values are converted through
     * dpToPxValue, -1 becomes MATCH_PARENT, and 0 or any other negative leaves that dimension as
     * it was, usually WRAP_CONTENT. For example, width 120 sets dpToPxValue(120) and height -1
     * sets MATCH_PARENT.
     */
    public static void applySize(View view, float width, float height) {
        if (width > 0) {
            view.getLayoutParams().width = (int) UiUtils.dpToPxValue(width);
        }

        if (height > 0) {
            view.getLayoutParams().height = (int) UiUtils.dpToPxValue(height);
        }

        if (width == -1.0F) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if (height == -1.0F) {
            view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Sets margins only when the params are LinearLayout params; FrameLayout or other params are
     * left alone. The view argument is not touched.
     */
    public static void applyMargins(View view, ViewGroup.LayoutParams params, Layout layout) {
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            layoutParams.setMargins(
                    (int) UiUtils.dpToPxValue(layout.margin[3]),
                    (int) UiUtils.dpToPxValue(layout.margin[0]),
                    (int) UiUtils.dpToPxValue(layout.margin[1]),
                    (int) UiUtils.dpToPxValue(layout.margin[2])
            );
        }
    }

    /**
     * Writes the node's margins into params and its padding onto the view; both arrays are read as
     * top, right, bottom, left and converted to left, top, right, bottom calls.
     */
    public static void applySpacing(View view, LinearLayout.LayoutParams params, Layout layout) {
        params.setMargins(
                (int) UiUtils.dpToPxValue(layout.margin[3]),
                (int) UiUtils.dpToPxValue(layout.margin[0]),
                (int) UiUtils.dpToPxValue(layout.margin[1]),
                (int) UiUtils.dpToPxValue(layout.margin[2])
        );

        view.setPadding(
                (int) UiUtils.dpToPxValue(layout.padding[3]),
                (int) UiUtils.dpToPxValue(layout.padding[0]),
                (int) UiUtils.dpToPxValue(layout.padding[1]),
                (int) UiUtils.dpToPxValue(layout.padding[2])
        );
    }

    /**
     * Replaces the view's text with the spanned result of applyTextStyles for the given decoration
     * list.
     */
    public static void setStyledText(List<String> style, TextView textView, String text) {
        textView.setText(applyTextStyles(style, text));
    }

    /**
     * Applies a Layout's TextStyle to a text view: background, line limit, size, color, spacing,
     * alignment, decorations and, when valid, a custom font loaded asynchronously. hideOnLoad
     * hides the view until that font arrives.
     */
    public static void styleText(
            Context context, Layout layout, TextStyle styles, TextView textView, String text, Boolean hideOnLoad
    ) {
        // The rounded background is drawn only when all four values are present and both colors
        // are valid hex; if any is missing, no background is set here at all.
        if (
                StyleConfig.isHexColor(styles.bgColor) &&
                styles.borderSize != null &&
                styles.borderRadius != null &&
                StyleConfig.isHexColor(styles.borderColor))
        {

            Drawable background = StyleConfig.createRoundedDrawable(
                    context,
                    DrawableRes.roundedBackground,
                    styles.borderRadius,
                    Color.parseColor(styles.bgColor),
                    styles.borderSize,
                    Color.parseColor(styles.borderColor)
            );

            textView.setBackground(background);
        }

        // A positive numberOfLines caps the line count and ends overflowing text with an ellipsis;
        // 0 or less leaves lines unlimited.
        if (styles.numberOfLines > 0) {
            textView.setMaxLines(styles.numberOfLines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (styles.fontSize != null) {
            // fontSize is taken as sp, so it scales with the user's text size setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, styles.fontSize);
        }

        if (StyleConfig.isHexColor(styles.fontColor)) {
            textView.setTextColor(Color.parseColor(styles.fontColor));
        }

        if (styles.fontSpacing != null) {
            // Letter spacing is only set on API 21 and later; older devices ignore fontSpacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textView.setLetterSpacing(styles.fontSpacing);
            }
        }

        // Turns off all-caps explicitly, so themes that capitalize buttons do not override the
        // configured text.
        textView.setAllCaps(false);

        int gravity = toGravity(layout.alignX);

        textView.setGravity(gravity);

        // The text is set before the font load starts, so it is shown in the default typeface
        // until the callback swaps the font.
        setStyledText(styles.textDecoration, textView, text);

        ConditionSpec font = new ConditionSpec(styles);
        if (font.isValid()) {
            if (hideOnLoad) {
                textView.setVisibility(View.INVISIBLE);
            }

            // The callback sets the typeface and makes the view visible only when a font is
            // delivered. With hideOnLoad and a null font, the view stays invisible.
            FontLoader.loadFont(context, font, font_ -> {
                if (font_ != null) {
                    textView.setTypeface(font_);
                    textView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Only HORIZONTAL maps to a horizontal LinearLayout; any other string gives VERTICAL. The
     * argument must not be null, since a switch on a null String throws.
     */
    public static int toOrientation(final String orientation) {
        switch (orientation) {
            case "HORIZONTAL":
                return LinearLayout.HORIZONTAL;
            default:
                break;
        }
        return LinearLayout.VERTICAL;
    }

    /**
     * Maps alignment strings to Gravity flags, and unknown strings to NO_GRAVITY. TOP and BOTTOM
     * are accepted even though the field is alignX, and CENTER centers on both axes. A null
     * argument throws from the switch.
     */
    public static int toGravity(final String alignmentX) {
        int gravity = Gravity.NO_GRAVITY;
        switch (alignmentX) {
            case "START":
                gravity = Gravity.START;
                break;
            case "END":
                gravity = Gravity.END;
                break;
            case "TOP":
                gravity = Gravity.TOP;
                break;
            case "BOTTOM":
                gravity = Gravity.BOTTOM;
                break;
            case "CENTER":
                gravity = Gravity.CENTER;
                break;
            default:
                break;
        }
        return gravity;
    }
}
