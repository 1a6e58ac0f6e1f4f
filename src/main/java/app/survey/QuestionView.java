/*
 * Builds the view for one survey question. It reads the question at the given index, inflates the
 * question layout, styles each part from StyleConfig colors, and adds one OptionView per parsed
 * option. Answers leave the view only through the AnswerListener. The dismiss icon reports a skip
 * with an empty option list, and the submit button reports the ids of the selected OptionViews.
 * For mandatory questions, a ToggleAction handed to each option re-styles the submit button from
 * hasSelection, so the button shows whether anything is selected.
 */
package app.survey;

import app.insights.DrawableRes;
import app.insights.IdRes;
import app.insights.LayoutRes;
import app.insights.ThemeAttrRes;
import app.json.StoryViews;
import app.json.StyleConfig;
import app.answer.AnswerListener;
import app.media.UiUtils;
import app.story2.SurveyQuestion;
import app.widget.OptionView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionView extends LinearLayout {
    public Integer index;
    public SurveyQuestion page;
    public AnswerListener listener;
    public QuestionView.ToggleAction toggleAction;
    /**
     * Options parsed from page.options in JSON order. An entry that fails to parse is logged and
     * left out here, so it never gets an OptionView.
     */
    public List<JSONObject> options;

    public QuestionView(Context context, Integer index, List<SurveyQuestion> pages, AnswerListener listener, Boolean hideFooter) {
        super(context);
        this.listener = listener;
        this.index = index;
        // index must lie within pages, or get throws. The full list is kept only for the progress
        // calculation further down.
        this.page = pages.get(index);
        this.options = new ArrayList<>();

        for (int op = 0; op < this.page.options.length(); op++) {
            try {
                this.options.add(this.page.options.getJSONObject(op));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        inflate(getContext(), LayoutRes.questionView, this);
        LinearLayout layout = findViewById(IdRes.questionLayout);
        layout.setBackgroundColor(StyleConfig.parseColor(getContext(), StyleConfig.backgroundColor, ThemeAttrRes.backgroundColor));

        ImageView dismissIcon = findViewById(IdRes.dismissIcon);
        // A tap on the dismiss icon reports this question as skipped, with an empty option list
        // and no selection read.
        dismissIcon.setOnClickListener(v -> {
            this.submitSkipped(listener, index, v);
        });

        int color = StyleConfig.parseColor(getContext(), StyleConfig.descriptionColor, ThemeAttrRes.descriptionColor);
        dismissIcon.setImageDrawable(StyleConfig.tintBackground(getContext(), DrawableRes.dismissIcon, color));

        // With dismiss disabled the icon is removed, so the submit button is the only way to
        // answer.
        if (this.page.disableDismiss) {
            dismissIcon.setVisibility(GONE);
        }

        ImageView questionImage = findViewById(IdRes.questionImage);
        // A non-empty image URL shows the question image. Otherwise the image is hidden and the
        // media slot is filled from the page instead. A converted width of zero or less keeps the
        // layout's own width.
        if (this.page.imageUrl != null && !this.page.imageUrl.isEmpty()) {
            int imagePX = (int) UiUtils.dpToPxValue(this.page.imageWidth);
            if(imagePX > 0) {
                questionImage.getLayoutParams().width = imagePX;
            }

            UiUtils.loadImage(this.page.imageUrl, context, questionImage);
            questionImage.setVisibility(VISIBLE);
        } else {
            questionImage.setVisibility(GONE);
            StoryViews.addMediaView(context, findViewById(IdRes.mediaLayout), findViewById(IdRes.mediaImage), this.page);
        }

        TextView questionTitle = findViewById(IdRes.questionTitle);
        int textColor = StyleConfig.parseColor(getContext(), StyleConfig.titleColor, ThemeAttrRes.titleColor);
        StoryViews.applyTextStyle(questionTitle, this.page.questionText, textColor, "TEXT_TYPE_TITLE");
        questionTitle.setText(StoryViews.decorateTitle(context, this.page));

        TextView questionDescription = findViewById(IdRes.questionDescription);
        StoryViews.applyTextStyle(questionDescription, this.page.description, color, "TEXT_TYPE_DESCRIPTION");
        // An empty description hides its view; any other value is shown with the description style
        // applied above.
        if (this.page.description.equals("")) {
            questionDescription.setVisibility(GONE);
        } else {
            questionDescription.setText(this.page.description);
        }

        TextView button = findViewById(IdRes.submitButton);
        // Only mandatory questions get a toggle action. For all others toggleAction stays null,
        // and null is what each OptionView receives.
        if (this.page.isMandatory) {
            this.toggleAction = () -> {
                this.refreshToggle(button);
            };
        }

        LinearLayout optionsLayout = findViewById(IdRes.optionsLayout);
        for (JSONObject option : this.options) {
            try {
                JSONObject iconObj = null;
                // A missing or JSON-null icon gives an empty URL and size 0. An icon object
                // lacking url or size throws, and that option is logged and skipped.
                if (option.has("icon") && !option.isNull("icon")) {
                    iconObj = option.getJSONObject("icon");
                }
                String iconUrl = iconObj != null ? iconObj.getString("url") : "";
                int iconSize = iconObj != null ? iconObj.getInt("size") : 0;

                String optionId = option.getString("optionId");
                String optionText = option.getString("optionText");
                QuestionView.ToggleAction point = this.toggleAction;
                optionsLayout.addView(new OptionView(context, optionId, optionText, iconUrl, iconSize, point));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ProgressBar progressBar = findViewById(IdRes.progressBar);

        int progressColor = StyleConfig.parseColor(getContext(), StyleConfig.progressValueColor, ThemeAttrRes.progressColor);
        int progressBgColor = StyleConfig.parseColor(getContext(), StyleConfig.progressBackgroundColor, ThemeAttrRes.progressBackgroundColor);
        StyleConfig.setProgressTint(progressBar, progressColor);
        StyleConfig.setProgressBackgroundTint(progressBar, progressBgColor);

        // Progress counts one extra step beyond the questions, with integer division. For example,
        // with 3 pages, index 0 gives 100 / 4 = 25 and index 2 gives 300 / 4 = 75, so the bar
        // never reaches 100 on a question.
        progressBar.setProgress(Integer.valueOf((index + 1) * 100 / (pages.size() + 1)));

        TextView footerView = findViewById(IdRes.footerText);
        footerView.setTextColor(color);
        if (hideFooter) {
            footerView.setVisibility(GONE);
        }

        int bgColor = StyleConfig.parseColor(getContext(), StyleConfig.buttonBackgroundColor, ThemeAttrRes.buttonBackgroundColor);
        button.setBackground(StyleConfig.tintBackground(getContext(), DrawableRes.buttonBackground, bgColor));

        int buttonTextColor = StyleConfig.parseColor(getContext(), StyleConfig.buttonTextColor, ThemeAttrRes.buttonTextColor);
        StoryViews.applyTextStyle(button, this.page.buttonText, buttonTextColor, "TEXT_TYPE_BUTTON_TEXt");

        // Mandatory questions start with the button styled as having no selection. refreshToggle
        // restyles it whenever an OptionView runs the toggle action.
        if (this.page.isMandatory) {
            StoryViews.applyButtonStyle(button, false);
        }

        button.setText(this.page.buttonText);
        button.setVisibility(VISIBLE);
        button.setOnClickListener(v -> {
            this.submitSelection(optionsLayout, listener, index, v);
        });
    }

    /**
     * Collects the ids of selected options in layout order and reports a non-skipped answer; the
     * list may be empty. Each child is cast to OptionView, which holds because the constructor
     * adds only OptionViews to this layout.
     */
    private void submitSelection(LinearLayout optionsLayout, AnswerListener listener, Integer index, View v) {
        List<String> selectedOptions = new ArrayList<>();

        for (int op = 0; op < optionsLayout.getChildCount(); op++) {
            OptionView optionView = (OptionView) optionsLayout.getChildAt(op);
            if (optionView.isSelected()) {
                selectedOptions.add(optionView.getOptionId());
            }
        }

        listener.onAnswer(this.page.questionType, index, false, selectedOptions);
    }

    private void refreshToggle(TextView button) {
        StoryViews.applyButtonStyle(button, hasSelection());
    }

    private void submitSkipped(AnswerListener listener, Integer index, View v) {
        listener.onAnswer(this.page.questionType, index, true, new ArrayList<>());
    }

    /**
     * Returns true at the first selected OptionView. Children of other types are ignored, and an
     * empty layout gives false.
     */
    public boolean hasSelection() {
        LinearLayout optionsLayout = findViewById(IdRes.optionsLayout);
        for (int op = 0; op < optionsLayout.getChildCount(); op++) {
            View child = optionsLayout.getChildAt(op);
            if(child instanceof OptionView) {
                OptionView cl = (OptionView) child;
                if ((cl).isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Argument-free callback passed to each OptionView. It is set only for mandatory questions,
     * where it restyles the submit button.
     */
    public interface ToggleAction {
        void run();
    }
}
