/*
 * Shows a multi-question survey in a bottom sheet, one QuestionView at a time inside the
 * surveyLayout container. newInstance builds the sheet and calls configure, which stores the study
 * data and shows the first question. Each answer then flows back through the listener made in
 * showFirstPage into onOptionSelected. That method reads the answered question's onAction rules to
 * pick the next index, submits the answer, and runs completion, tracking or redirect side effects.
 * It then replaces the question view with the next question or a ThankYouView, or dismisses the
 * sheet. The static helpers gather image URLs, fonts and preloadable web view contents without an
 * instance.
 */
package app.survey;

import plotline.sdk.ApiRequests;
import app.insights.IdRes;
import app.insights.InsightsManager;
import app.insights.LayoutRes;
import app.insights.ThemeAttrRes;
import app.insights.ThemeRes;
import app.json.StyleConfig;
import app.json.ViewUtils;
import app.answer.AnswerListener;
import app.media.UiUtils;
import app.story2.ConditionSpec;
import app.story2.Layout;
import app.story2.StudyCampaign;
import app.story2.SurveyQuestion;
import app.story2.TextStyle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * BottomSheet class for handling the logic of the survey display
 */

public class SurveyBottomSheet extends com.google.android.material.bottomsheet.BottomSheetDialog {
    public List<SurveyQuestion> pages;
    public Boolean showThankYou;
    public String studyId;
    public Boolean hideFooter;
    /**
     * Wraps the view of the question now shown. onOptionSelected removes that view before adding
     * the next one.
     */
    public QuestionViewFactory questionViewFactory;
    public AnswerListener listener;
    public String thankYouTitle;

    public SurveyBottomSheet(Context context) {
        super(context, ThemeRes.bottomSheetDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutRes.surveyBottomSheet, null);
        setContentView(view);
        // On every dismissal, whatever triggers it, the manager's force-show flag is cleared.
        setOnDismissListener(dialogInterface -> InsightsManager.getInstance().setForceShow(false));
    }

    /**
     * Gathers question image URLs and option icon URLs in question order, keeping duplicates. One
     * JSONException stops the whole walk, and the URLs found before it are returned.
     */
    public static List<String> collectImageUrls(List<SurveyQuestion> pages) {
        List<String> imageUrls = new ArrayList<>();
        try {
            for(SurveyQuestion question : pages) {
                if(question.imageUrl != null && !question.imageUrl.isEmpty()) {
                    imageUrls.add(question.imageUrl);
                }

                for (int op = 0; op < question.options.length(); op++) {
                    JSONObject object = question.options.getJSONObject(op);
                    if(object.has("icon") && !object.isNull("icon")) {
                        imageUrls.add(object.getJSONObject("icon").getString("url"));
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return imageUrls;
    }

    /**
     * The sheet is configured, and its first question built, before it is returned. With a null or
     * empty page list it has already been dismissed by then.
     */
    public static SurveyBottomSheet newInstance(Context context, String studyId, List<SurveyQuestion> pages, Boolean showThankYou, String thankYouTitle, Boolean hideFooter) {
        SurveyBottomSheet surveyBottomSheet = new SurveyBottomSheet(context);
        surveyBottomSheet.configure(studyId, pages, showThankYou, thankYouTitle, hideFooter);
        return surveyBottomSheet;
    }

    /**
     * Handles one answer from the current question or the thank-you view. For example, with 3
     * pages, suppose question 0 has option a selected and a rule {action a, effect SKIP, target
     * q3}. If pages[2] has id q3, index becomes 2 and the third question is shown next.
     */
    private void onOptionSelected(LinearLayout linearLayout, NestedScrollView nestedScrollView, String questionType, Integer questionIndex, Boolean skipped, List selectedOptions) {
        // A skip, from the dismiss icon or the thank-you timer, closes the sheet before any rule
        // is read or any answer submitted.
        if (skipped) {
            dismissSafely();
            return;
        }

        // By default the next step is the following question; the rules below may change it.
        int index = questionIndex + 1;
        JSONArray onAction = this.pages.get(questionIndex).onAction;
        String action = null;
        String target = null;

        try {
            // All rules are scanned, and each match overwrites action and target, so the last
            // matching rule wins. A rule matches when its action is SUBMIT or equals a selected
            // option id. A JSONException ends the scan but keeps what matched before it.
            for (int op = 0; op < onAction.length(); op++) {
                JSONObject object = onAction.getJSONObject(op);
                String act = object.getString("action");
                String effect = object.getString("effect");
                String platform = object.getString("platform");

                if (act.equals("SUBMIT")) {
                    // REDIRECT counts only for the ANDROID platform. A target-requiring effect on
                    // a rule without a target leaves the earlier match in place.
                    if (effect.equals("SKIP") || effect.equals("TRACK_EVENT") || effect.equals("IDENTIFY_USER") || (effect.equals("REDIRECT") && platform.equals("ANDROID"))) {
                        // These actions need a target
                        if (object.has("target")) {
                            action = effect;
                            target = object.getString("target");
                        }
                    } else if (effect.equals("END")) {
                        action = effect;
                    }
                } else {
                    for (Object option : selectedOptions) {
                        String optionId = (String) option;

                        if (act.equals(optionId)) {
                            if (effect.equals("SKIP") || effect.equals("TRACK_EVENT") || effect.equals("IDENTIFY_USER") || (effect.equals("REDIRECT") && platform.equals("ANDROID"))) {
                                if (object.has("target")) {
                                    action = effect;
                                    target = object.getString("target");
                                }
                            } else if (effect.equals("END")) {
                                action = effect;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (action != null) {
            switch (action) {
                // SKIP jumps to the question whose id equals target, the last one if ids repeat.
                // If no id matches, index stays at the next question.
                case "SKIP":
                    if (target != null) {
                        for (SurveyQuestion sm : this.pages) {
                            if (sm.questionId.equals(target)) {
                                index = this.pages.indexOf(sm);
                            }
                        }
                    }
                    break;

                case "END":
                    // Setting index to the page count marks this answer as the last and leads to
                    // the end branch.
                    index = this.pages.size();
                    break;

                // IDENTIFY_USER and TRACK_EVENT parse target as JSON and leave index at the next
                // question. Parse or lookup failures are printed and the survey carries on.
                case "IDENTIFY_USER":
                    try {
                        if (target != null) {
                            JSONObject userData = new JSONObject(target);
                            InsightsManager.processUserAttributes(userData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "TRACK_EVENT":
                    try {
                        if (target != null) {
                            JSONObject userData = new JSONObject(target);
                            // eventName is required; properties default to an empty object.
                            String eventName = userData.getString("eventName");
                            JSONObject eventProperties = userData.has("properties") ? userData.getJSONObject("properties") : new JSONObject();
                            InsightsManager.logEvent(eventName, eventProperties);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "REDIRECT":
                    if (target != null) {
                        // Moving past the end makes this answer submit as the last one before the
                        // redirect below.
                        index = this.pages.size();
                    }
                    break;
            }
        }

        if (!skipped) {
            // True when the next index is past the last question; for example, 3 pages and END
            // give index 3.
            Boolean isLastPage = index == this.pages.size();
            JSONArray selectedArray = new JSONArray();
            for (Object selectedOption : selectedOptions) {
                selectedArray.put((String) selectedOption);
            }
            // The answer is sent under the answered question's id, not that of the next question.
            ApiRequests.submitStudyAnswer(this.studyId, this.pages.get(questionIndex).questionId, selectedArray, isLastPage);

            if (isLastPage) {
                try {
                    // Track study completion event with the study's payload if available
                    JSONObject activeEventPayload = null;
                    // The study's legacy payload is attached when the event store knows this study
                    // id, otherwise null.
                    StudyCampaign activeEvent = (StudyCampaign) InsightsManager.getInstance().getEventStore().studiesById.get(studyId);
                    if (activeEvent != null) {
                        activeEventPayload = activeEvent.legacyPayload;
                    }
                    JSONObject completionProps = new JSONObject();
                    completionProps.put("studyId", this.studyId);
                    ViewUtils.sendEvent("Acme Study Completed", completionProps, activeEventPayload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The sheet is dismissed before the target opens as a VIEW intent, and the method returns.
        // If starting the activity throws, control falls through to the end branch, since index
        // already equals the page count.
        if (action != null && action.equals("REDIRECT") && target != null) {
            try {
                dismissSafely();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(target));
                this.getContext().startActivity(i);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Past the end, the sheet either closes or swaps the question for a ThankYouView, which
        // gets the last question's index.
        if (index >= this.pages.size()) {
            if (!this.showThankYou) {
                dismissSafely();
            } else {
                linearLayout.removeView(this.questionViewFactory.getView());
                ThankYouView tyv = new ThankYouView(this.getContext(), this.pages.size() - 1, this.thankYouTitle, this.listener, this.hideFooter);
                // The fade transition is used only on API 21 and later; older versions swap views
                // without animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    TransitionManager.beginDelayedTransition(linearLayout, new Fade(Fade.IN));
                }
                linearLayout.addView(tyv);
            }
        } else {
            linearLayout.removeView(this.questionViewFactory.getView());
            this.questionViewFactory = new QuestionViewFactory(this.getContext(), index, this.pages, this.listener, this.hideFooter);
            // Tapping outside cancels the sheet unless the question about to be shown disables
            // dismissal.
            this.setCanceledOnTouchOutside(!this.pages.get(index).disableDismiss);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TransitionManager.beginDelayedTransition(linearLayout, new Fade(Fade.IN));
            }
            // A factory that yields no view closes the sheet instead of leaving the container
            // empty.
            if (this.questionViewFactory.getView() == null) {
                dismissSafely();
            } else {
                linearLayout.addView(this.questionViewFactory.getView());
                // Scrolls back so the new question starts at its top; scroll failures are only
                // printed.
                try {
                    // Scroll to top
                    nestedScrollView.scrollTo(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds font specs from the title, description, option and button styles, in that order. Null
     * styles and specs that report invalid are left out.
     */
    public static List<ConditionSpec> getFonts() {
        List<ConditionSpec> fonts = new ArrayList<>();

        List<TextStyle> textStyles = Arrays.asList(StyleConfig.titleStyle, StyleConfig.descriptionStyle, StyleConfig.optionStyle, StyleConfig.buttonStyle);
        for (TextStyle item : textStyles) {
            if (item != null) {
                ConditionSpec font = new ConditionSpec(item);
                if (font.isValid()) {
                    fonts.add(font);
                }
            }
        }

        return fonts;
    }

    /**
     * Returns only the contents whose layout type is WEBVIEW and that ask for preloading, in
     * question order.
     */
    public static List<Layout> getWebViewPages(List<SurveyQuestion> pages) {
        List<Layout> contents = new ArrayList<>();

        for (SurveyQuestion item : pages) {
            if (item.content != null && Objects.equals(item.content.layoutType, "WEBVIEW")) {
                if (item.content.preloadWebview) {
                    contents.add(item.content);
                }
            }
        }

        return contents;
    }

    /**
     * Any exception thrown by dismiss is printed and swallowed, so callers can dismiss at any
     * point in the flow.
     */
    public void dismissSafely() {
        try {
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the study data, then builds the first question at once, so pages must be set here
     * before anything else reads it.
     */
    public void configure(String studyId, List<SurveyQuestion> pages, Boolean showThankYou, String thankYouTitle, Boolean hideFooter) {
        this.studyId = studyId;
        this.pages = pages;
        this.showThankYou = showThankYou;
        this.thankYouTitle = thankYouTitle;
        this.hideFooter = hideFooter;
        this.showFirstPage();
    }

    public void showFirstPage() {
        NestedScrollView surveyScrollView = findViewById(IdRes.surveyScrollView);
        LinearLayout surveyLayout = findViewById(IdRes.surveyLayout);
        surveyLayout.setBackgroundColor(StyleConfig.parseColor(this.getContext(), StyleConfig.backgroundColor, ThemeAttrRes.backgroundColor));
        // A placeholder factory is stored first, so questionViewFactory is non-null even when an
        // empty page list dismisses the sheet below.
        this.questionViewFactory = new QuestionViewFactory();

        // Handle answers from the question views
        this.listener = (String questionType, Integer questionIndex, Boolean skipped, List selectedOptions) -> {
            // The question views and the thank-you view all share this one listener, bound to this
            // layout and scroll view.
            this.onOptionSelected(surveyLayout, surveyScrollView, questionType, questionIndex, skipped, selectedOptions);
        };

        // With no questions, the sheet is dismissed before anything is added.
        if (pages == null || pages.size() == 0) {
            dismissSafely();
            return;
        }

        // Show the first page
        this.questionViewFactory = new QuestionViewFactory(this.getContext(), 0, this.pages, this.listener, this.hideFooter);
        if (this.questionViewFactory.getView() == null) {
            dismissSafely();
            return;
        }
        surveyLayout.addView(this.questionViewFactory.getView());
        // The first question's disableDismiss decides whether a tap outside cancels the sheet.
        this.setCanceledOnTouchOutside(!this.pages.get(0).disableDismiss);

        // The sheet opens expanded. Failures while setting up the behavior are printed and
        // ignored.
        try {
            // Open default in expanded state
            this.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            // In landscape mode with an active story index, set the peek height from it
            if (InsightsManager.getInstance().getActiveStoryIndex() != -1 && this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape with an active story index, that index is converted from dp to
                // pixels and used as the peek height.
                int peekHeight = (int) UiUtils.dpToPxValue(InsightsManager.getInstance().getActiveStoryIndex());
                this.getBehavior().setPeekHeight(peekHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
