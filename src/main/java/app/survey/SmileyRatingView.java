/*
 * Builds one survey page that asks the user to pick a smiley, using the same rating layout and
 * StyleConfig styling as the numeric scale, and reports the pick through an AnswerListener. The
 * constructor reads the smiley text of each JSON option, adds a TextView button for each parsed
 * option and gives each one a SmileyClickListener. A tap reaches animateSelection through the
 * static dispatchSelection, which marks the button and half a second later calls notifySelected
 * with the option's JSON index. The close button calls notifySkipped at once. The selectionMade
 * flag lets only the first tap on a view produce an answer.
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

import org.json.JSONException;

public class SmileyRatingView extends LinearLayout {

    public AnswerListener callback;
    public Integer position;
    public SurveyQuestion item;
    /**
     * Set by the first accepted tap and never reset, so every later tap on this view returns
     * early.
     */
    private boolean selectionMade = false;

    public SmileyRatingView(Context context, Integer position, List<SurveyQuestion> items, AnswerListener callback, Boolean hideSkip) {
        super(context);

        this.callback = callback;
        this.position = position;
        // position must be a valid index into items; it also drives the progress bar and is passed
        // back in every answer.
        this.item = items.get(position);

        inflate(getContext(), LayoutRes.ratingQuestion, this);

        LinearLayout linearLayout = findViewById(IdRes.container);
        int backgroundColor = StyleConfig.parseColor(getContext(), StyleConfig.backgroundColor, ThemeAttrRes.backgroundColor);
        linearLayout.setBackgroundColor(backgroundColor);

        // Cancel
        ImageView cancel = findViewById(IdRes.closeButton);
        // Every tap reports a skip, regardless of selectionMade.
        cancel.setOnClickListener(v -> notifySkipped(callback, position, v));

        int themeColorDescription = StyleConfig.parseColor(getContext(), StyleConfig.descriptionColor, ThemeAttrRes.descriptionColor);
        cancel.setImageDrawable(StyleConfig.tintBackground(getContext(), DrawableRes.closeIcon, themeColorDescription));

        if (this.item.disableDismiss) {
            cancel.setVisibility(View.GONE);
        }

        ImageView screenshot = findViewById(IdRes.image);
        if (this.item.imageUrl != null && !this.item.imageUrl.isEmpty()) {
            int exactWidth = (int) UiUtils.dpToPxValue(this.item.imageWidth);
            // A width of zero or less after the dp conversion keeps the layout's own width.
            if (exactWidth > 0) {
                screenshot.getLayoutParams().width = exactWidth;
            }
            UiUtils.loadImage(this.item.imageUrl, context, screenshot);
            screenshot.setVisibility(View.VISIBLE);
        } else {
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

        // Integer division over the question count plus one: with 3 questions, position 1 gives
        // 2*100/4 = 50.
        progressBar.setProgress(Integer.valueOf((this.position + 1) * 100 / (items.size() + 1)));

        // Skip Button
        TextView skip = findViewById(IdRes.skipButton);
        skip.setTextColor(themeColorDescription);
        if (hideSkip) {
            skip.setVisibility(View.GONE);
        }

        LinearLayout scale = findViewById(IdRes.optionsContainer);
        LinearLayout scaleText = findViewById(IdRes.scaleLabelsContainer);
        // Smiley scales have no end labels, so the label row is always hidden.
        scaleText.setVisibility(View.GONE);

        ArrayList<String> options = new ArrayList<String>();
        // Kept in step with options: entry i of both lists belongs to the same button, and
        // optionIndexes holds the JSON index sent as the answer, so a dropped entry does not shift
        // the later answers.
        ArrayList<Integer> optionIndexes = new ArrayList<Integer>();
        // Reads the "smiley" string of each option object. An entry that fails to parse is logged
        // and dropped from the list; the others keep their own index as their answer.
        for (int i = 0; i < this.item.options.length(); i++) {
            try {
                options.add(this.item.options.getJSONObject(i).getString("smiley"));
                optionIndexes.add(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int accentOptionText = StyleConfig.parseColor(getContext(), StyleConfig.optionTextColor, ThemeAttrRes.optionTextColor);
        int accentOptionBorder = StyleConfig.parseColor(getContext(), StyleConfig.optionBorderColor, ThemeAttrRes.optionBorderColor);
        int pdOptionBackground = StyleConfig.parseColor(getContext(), StyleConfig.optionBackgroundColor, ThemeAttrRes.optionBackgroundColor);

        // 60 dp in pixels, rounded to the nearest pixel: density 2.0 gives 120.5, which the cast
        // turns into 120.
        int dpHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);

        // Add smiley buttons
        for (int i = 0; i < options.size(); i++) {
            TextView smiley = new TextView(context);
            smiley.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    dpHeight,
                    1.0f
            ));

            smiley.setText(options.get(i));
            smiley.setGravity(Gravity.CENTER);
            smiley.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));

            smiley.setTextColor(accentOptionText);

            // Index 0 gets the first shape, and the last shape is chosen by comparing the button's
            // place in the parsed list with the raw JSON option count; with five options that all
            // parse, button 4 gets the last shape and buttons 1 to 3 the middle one.
            if (i == 0) {
                smiley.setBackground(StyleConfig.createStrokedFilledDrawable(getContext(), DrawableRes.optionFirst, accentOptionBorder, 1, pdOptionBackground));
            } else if (i == this.item.options.length() - 1) {
                smiley.setBackground(StyleConfig.createStrokedFilledDrawable(getContext(), DrawableRes.optionLast, accentOptionBorder, 1, pdOptionBackground));
            } else {
                smiley.setBackground(StyleConfig.createStrokedFilledDrawable(getContext(), DrawableRes.optionMiddle, accentOptionBorder, 1, pdOptionBackground));
            }

            // The listener keeps the JSON index rather than the list position, together with the
            // colors used for the selected look.
            SmileyClickListener clickListener = new SmileyClickListener(
                    this,
                    optionIndexes.get(i),
                    smiley,
                    accentOptionText,
                    pdOptionBackground,
                    callback,
                    position
            );

            smiley.setOnClickListener(clickListener);

            scale.addView(smiley);
        }
    }

    /**
     * count is the option's JSON index; the first accepted call marks the button and every later
     * call returns immediately.
     */
    private void animateSelection(int count, TextView smiley, int accentOptionText, int pdOptionBackground, AnswerListener callback, Integer position, View optionBtn) {
        if (selectionMade) {
            return;
        }
        selectionMade = true;
        // Index 0 gets the first selected shape, the last JSON index the last one, and anything
        // else the middle one; with four options, count 3 gives the last selected shape.
        int drawable = count == 0
                ? DrawableRes.optionFirstSelected :
                count == this.item.options.length() - 1
                        ? DrawableRes.optionLastSelected :
                        DrawableRes.optionMiddleSelected;
        smiley.setBackground(StyleConfig.createStrokedFilledDrawable(getContext(), drawable, accentOptionText, 1, pdOptionBackground));

        // The Handler posts to the calling thread's Looper, which for a click is the main thread;
        // the 500 ms delay keeps the selected look visible before the answer goes out.
        Handler handler = new Handler();
        handler.postDelayed(
                () -> notifySelected(count, callback, position),
                500
        );
    }

    /**
     * The answer is the JSON index as text, so tapping the third smiley of a fully parsed list
     * sends "2", with skipped set to false.
     */
    private void notifySelected(int count, AnswerListener callback, Integer position) {
        List<String> result = new ArrayList<>();
        result.add(String.valueOf(count));
        callback.onAnswer(item.questionType, position, false, result);
    }

    private void notifySkipped(AnswerListener callback, Integer position, View optionBtn) {
        // A skip carries the flag true and an empty value list.
        callback.onAnswer(item.questionType, position, true, new ArrayList<>());
    }

    // Entry point for click listeners outside this class
    public static void dispatchSelection(SmileyRatingView owner, int count, TextView smiley, int accentOptionText, int pdOptionBackground, AnswerListener callback, Integer position, View optionBtn) {
        // Runs through the same selectionMade check, so an outside call after a selection has no
        // effect.
        owner.animateSelection(count, smiley, accentOptionText, pdOptionBackground, callback, position, optionBtn);
    }
}
