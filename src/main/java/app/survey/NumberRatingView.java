/*
 * Builds one survey page that asks for a number on an integer scale, styled from StyleConfig
 * colors, and reports the answer through an AnswerListener. The constructor inflates the shared
 * rating layout and fills the header, media, progress bar and end labels from the SurveyQuestion
 * at the given position. It then adds one tappable TextView per scale value. A tap goes through
 * animateSelection, which marks the choice and half a second later calls notifySelected; the close
 * button calls notifySkipped at once. The selectionMade flag lets only the first tap on a view
 * produce an answer.
 */
package app.survey;

import app.insights.DrawableRes;
import app.insights.IdRes;
import app.insights.LayoutRes;
import app.insights.ThemeAttrRes;
import app.json.StoryViews;
import app.json.StyleConfig;
import app.media.UiUtils;
import app.story2.SurveyQuestion;
import app.answer.AnswerListener;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NumberRatingView extends LinearLayout {

    public AnswerListener callback;
    public Integer position;
    /**
     * Question shown by this view, taken from the list at position; the constructor,
     * animateSelection and both notify methods read its fields.
     */
    public SurveyQuestion item;
    /**
     * Set by the first accepted tap and never cleared, so every later tap on any button of this
     * view returns early in animateSelection.
     */
    private boolean selectionMade = false;

    public NumberRatingView(Context context, Integer position, List<SurveyQuestion> items, AnswerListener callback, Boolean hideSkip) {
        super(context);

        this.callback = callback;
        this.position = position;
        // position must be a valid index into items; the same value is the progress numerator
        // below and is passed back in every answer.
        this.item = items.get(position);

        inflate(getContext(), LayoutRes.ratingQuestion, this);

        LinearLayout linearLayout = findViewById(IdRes.container);
        int backgroundColor = StyleConfig.parseColor(getContext(), StyleConfig.backgroundColor, ThemeAttrRes.backgroundColor);
        linearLayout.setBackgroundColor(backgroundColor);

        // Cancel
        ImageView cancel = findViewById(IdRes.closeButton);
        // Reports a skip with no values on every tap, whether or not a value was already chosen.
        cancel.setOnClickListener(v -> notifySkipped(callback, position, v));

        int themeColorDescription = StyleConfig.parseColor(getContext(), StyleConfig.descriptionColor, ThemeAttrRes.descriptionColor);
        cancel.setImageDrawable(StyleConfig.tintBackground(getContext(), DrawableRes.closeIcon, themeColorDescription));

        // disableDismiss only hides the close button; its listener stays attached.
        if (this.item.disableDismiss) {
            cancel.setVisibility(View.GONE);
        }

        ImageView screenshot = findViewById(IdRes.image);
        if (this.item.imageUrl != null && !this.item.imageUrl.isEmpty()) {
            int exactWidth = (int) UiUtils.dpToPxValue(this.item.imageWidth);
            // The width comes from the question in dp; a result of zero or less leaves the
            // layout's own width in place.
            if (exactWidth > 0) {
                screenshot.getLayoutParams().width = exactWidth;
            }
            UiUtils.loadImage(this.item.imageUrl, context, screenshot);
            screenshot.setVisibility(View.VISIBLE);
        } else {
            // Without an image URL the image view is hidden, and StoryViews decides what media, if
            // any, goes into the media container.
            screenshot.setVisibility(View.GONE);
            StoryViews.addMediaView(context, findViewById(IdRes.mediaContainer), findViewById(IdRes.mediaImage), this.item);
        }

        // Title
        TextView title = findViewById(IdRes.title);
        int themeColorTitle = StyleConfig.parseColor(getContext(), StyleConfig.titleColor, ThemeAttrRes.titleColor);
        StoryViews.applyTextStyle(title, this.item.questionText, themeColorTitle, "TEXT_TYPE_TITLE");
        title.setText(StoryViews.decorateTitle(context, this.item));

        // Description
        TextView description = findViewById(IdRes.description);
        StoryViews.applyTextStyle(description, this.item.description, themeColorDescription, "TEXT_TYPE_DESCRIPTION");

        // An empty description hides the view; its style was still applied above.
        if (this.item.description.equals("")) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(this.item.description);
        }

        // Progressbar
        ProgressBar progressBar = findViewById(IdRes.progressBar);

        int themeColorAccent = StyleConfig.parseColor(getContext(), StyleConfig.progressValueColor, ThemeAttrRes.progressValueColor);
        int themeColorPD = StyleConfig.parseColor(getContext(), StyleConfig.progressBackgroundColor, ThemeAttrRes.progressBackgroundColor);

        StyleConfig.setProgressTint(progressBar, themeColorAccent);
        StyleConfig.setProgressBackgroundTint(progressBar, themeColorPD);

        // Integer division over the question count plus one: with 4 questions, position 0 gives
        // 1*100/5 = 20 and the last, position 3, gives 4*100/5 = 80, so the bar stays short of 100
        // on the last question.
        progressBar.setProgress(Integer.valueOf((this.position + 1) * 100 / (items.size() + 1)));

        // Skip Button
        TextView skip = findViewById(IdRes.skipButton);
        skip.setTextColor(themeColorDescription);
        // hideSkip only hides the skip text; its color is set either way.
        if (hideSkip) {
            skip.setVisibility(View.GONE);
        }

        LinearLayout scale = findViewById(IdRes.optionsContainer);
        LinearLayout scaleText = findViewById(IdRes.scaleLabelsContainer);
        TextView lowLabel = findViewById(IdRes.lowLabel);
        TextView highLabel = findViewById(IdRes.highLabel);

        int accentOptionText = StyleConfig.parseColor(getContext(), StyleConfig.optionTextColor, ThemeAttrRes.optionTextColor);
        int accentOptionBorder = StyleConfig.parseColor(getContext(), StyleConfig.optionBorderColor, ThemeAttrRes.optionBorderColor);
        int pdOptionBackground = StyleConfig.parseColor(getContext(), StyleConfig.optionBackgroundColor, ThemeAttrRes.optionBackgroundColor);

        // Limits
        if (this.item.lowLabel.equals("") || this.item.highLabel.equals("")) {
            scaleText.setVisibility(View.GONE);              // Hide text container
        } else {
            lowLabel.setText(this.item.lowLabel);       // Set first text
            highLabel.setText(this.item.highLabel);     // Set last text
        }
        StoryViews.applyTextStyle(lowLabel, this.item.lowLabel, accentOptionText, "TEXT_TYPE_OPTION_TEXT");
        StoryViews.applyTextStyle(highLabel, this.item.highLabel, accentOptionText, "TEXT_TYPE_OPTION_TEXT");
        highLabel.setGravity(Gravity.END);

        // 60 dp in pixels, rounded to the nearest pixel: density 2.0 gives 120.5, which the cast
        // turns into 120; density 1.5 gives 90.
        int dpHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);

        // The colored NPS look applies only to a colored 0 to 10 scale; a colored 1 to 10 scale
        // keeps the plain option style.
        boolean isNpsScale = item.isColored && this.item.scaleRangeStart == 0 && this.item.scaleRangeEnd == 10;

        // Add value buttons
        for (int value = this.item.scaleRangeStart; value <= this.item.scaleRangeEnd; value++) {
            TextView number = new TextView(context);
            // Weight 1.0 on every button lets them share the container's spare space equally.
            number.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    dpHeight,
                    1.0f
            ));

            number.setText(String.valueOf(value));
            number.setTextColor(accentOptionText);
            number.setGravity(Gravity.CENTER);
            number.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, getResources().getDisplayMetrics()));

            // The first and last values get end shapes and the rest the middle shape; if start
            // equals end, the single button gets the first shape.
            if (value == this.item.scaleRangeStart) {
                number.setBackground(StyleConfig.createStrokedFilledDrawable(getContext(), DrawableRes.optionFirst, accentOptionBorder, 1, pdOptionBackground));
            } else if (value == this.item.scaleRangeEnd) {
                number.setBackground(StyleConfig.createStrokedFilledDrawable(getContext(), DrawableRes.optionLast, accentOptionBorder, 1, pdOptionBackground));
            } else {
                number.setBackground(StyleConfig.createStrokedFilledDrawable(getContext(), DrawableRes.optionMiddle, accentOptionBorder, 1, pdOptionBackground));
            }

            // On the NPS scale this replaces the plain background set just above with one filled
            // in the bucket color and outlined in the page background color.
            if (isNpsScale) {
                number.setTextColor(Color.WHITE);
                number.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics()));
                int color;
                // Buckets: 0 to 6 detractor, 7 and 8 passive, 9 and 10 promoter, so a 7 is filled
                // with passiveColor. Color.parseColor throws IllegalArgumentException if a color
                // string cannot be parsed.
                if (value <= 6) {
                    color = Color.parseColor(item.detractorColor);
                } else if (value <= 8) {
                    color = Color.parseColor(item.passiveColor);
                } else {
                    color = Color.parseColor(item.promoterColor);
                }
                int drawable = value == this.item.scaleRangeStart
                        ? DrawableRes.optionFirst
                        : value == this.item.scaleRangeEnd
                        ? DrawableRes.optionLast
                        : DrawableRes.optionMiddle;
                number.setBackground(StyleConfig.createStrokedFilledDrawable(getContext(), drawable, backgroundColor, 1, color));
            }

            // The lambda needs an effectively final copy of the loop variable.
            final int finalValue = value;
            number.setOnClickListener(props -> animateSelection(
                    finalValue,
                    number,
                    accentOptionText,
                    pdOptionBackground,
                    isNpsScale,
                    callback,
                    position,
                    props
            ));

            scale.addView(number);
        }
    }

    /**
     * Gives visual feedback for the tapped button and schedules the answer; the first call on this
     * view wins and every later call returns at once.
     */
    private void animateSelection(int value, TextView number, int accentOptionText, int pdOptionBackground, boolean isNpsScale, AnswerListener callback, Integer position, View props) {
        if (selectionMade) {
            return;
        }
        selectionMade = true;
        // The selected shape follows the same first, last and middle rule as the unselected
        // buttons.
        int drawable = value == this.item.scaleRangeStart
                ? DrawableRes.optionFirstSelected :
                value == this.item.scaleRangeEnd
                        ? DrawableRes.optionLastSelected :
                        DrawableRes.optionMiddleSelected;
        number.setBackground(StyleConfig.createStrokedFilledDrawable(getContext(), drawable, accentOptionText, 1, pdOptionBackground));

        // On the NPS scale the selected look drops the selected shapes and fills and outlines the
        // button in its bucket color, so a tapped 10 becomes solid promoterColor.
        if (isNpsScale) {
            int selectedColor;
            if (value <= 6) {
                selectedColor = Color.parseColor(item.detractorColor);
            } else if (value <= 8) {
                selectedColor = Color.parseColor(item.passiveColor);
            } else {
                selectedColor = Color.parseColor(item.promoterColor);
            }

            int selectedDrawable = value == this.item.scaleRangeStart
                    ? DrawableRes.optionFirst
                    : value == this.item.scaleRangeEnd
                    ? DrawableRes.optionLast
                    : DrawableRes.optionMiddle;
            number.setBackground(StyleConfig.createStrokedFilledDrawable(getContext(), selectedDrawable, selectedColor, 1, selectedColor));
        }

        // The no-argument Handler posts to the calling thread's Looper, which for click callbacks
        // is the main thread; the 500 ms delay keeps the selected look on screen before the answer
        // is reported.
        Handler handler = new Handler();
        handler.postDelayed(
                () -> notifySelected(value, callback, position),
                500
        );
    }

    /**
     * Reports a non-skipped answer whose single entry is the tapped value as text, for example
     * "7".
     */
    private void notifySelected(int value, AnswerListener callback, Integer position) {
        List<String> result = new ArrayList<>();
        result.add(String.valueOf(value));
        callback.onAnswer(item.questionType, position, false, result);
    }

    /**
     * A skipped answer carries the flag true and an empty value list.
     */
    private void notifySkipped(AnswerListener callback, Integer position, View props) {
        callback.onAnswer(item.questionType, position, true, new ArrayList<>());
    }

    // Entry point for click listeners outside this class
    public static void dispatchSelection(NumberRatingView owner, int value, TextView number, int accentOptionText, int pdOptionBackground, boolean isNpsScale, AnswerListener callback, Integer position, View props) {
        // Goes through the same selectionMade check as an internal tap, so a call after a
        // selection has no effect.
        owner.animateSelection(value, number, accentOptionText, pdOptionBackground, isNpsScale, callback, position, props);
    }
}
