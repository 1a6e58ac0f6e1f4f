/*
 * Builds one single-choice survey question screen from a SurveyQuestion and reports the outcome
 * through AnswerListener. The constructor does all the work: it copies the question's option
 * objects, inflates the layout, applies theme colours, fills in the image or media, title and
 * description, adds one ImageOptionView per option, and sets the progress bar. Tapping an option
 * or the skip icon each makes one onAnswer call carrying the question type and index.
 */
package app.survey;

import app.answer.AnswerListener;
import app.insights.DrawableRes;
import app.insights.IdRes;
import app.insights.LayoutRes;
import app.insights.ThemeAttrRes;
import app.json.StoryViews;
import app.json.StyleConfig;
import app.media.UiUtils;
import app.option.ImageOptionView;
import app.story2.SurveyQuestion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class McqSingleChoiceView extends LinearLayout {
    public SurveyQuestion question;
    public AnswerListener listener;
    public Integer questionIndex;
    public List<JSONObject> options;

    public McqSingleChoiceView(Context context,Integer index, List<SurveyQuestion> stories, AnswerListener listener, Boolean hideSkip) {
        super(context);
        this.listener = listener;
        this.questionIndex = index;
        // index must be a valid position in stories; the size of the same list later scales the
        // progress bar.
        question = stories.get(index);
        this.options = new ArrayList<>();
        // Entries that cannot be read as JSON objects are logged and left out, so options can be
        // shorter than the source array.
        for (int i = 0; i < question.options.length(); i++) {
            try {
                this.options.add(question.options.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        inflate(getContext(), LayoutRes.mcqLayout, this);
        LinearLayout root = findViewById(IdRes.rootLayout);
        root.setBackgroundColor(
                StyleConfig.parseColor(getContext(), StyleConfig.backgroundColor, ThemeAttrRes.backgroundColor)
        );
        ImageView skipIcon;
        skipIcon = findViewById(IdRes.skipIcon);
        // The skip icon and skip label are controlled separately: the icon by
        // question.disableDismiss, the label by hideSkip.
        skipIcon.setOnClickListener(v -> skipQuestion(listener,index,v));
        int descriptionColor =
                StyleConfig.parseColor(getContext(), StyleConfig.descriptionColor, ThemeAttrRes.descriptionColor);
        Drawable skip =
                StyleConfig.tintBackground(getContext(), DrawableRes.skipIcon, descriptionColor);
        skipIcon.setImageDrawable(skip);
        if(question.disableDismiss){
            skipIcon.setVisibility(GONE);
        }

        ImageView imageView = findViewById(IdRes.imageView);
        // A non-empty imageUrl takes precedence; otherwise the image view is hidden and StoryViews
        // fills the media area instead.
        if (question.imageUrl != null && !question.imageUrl.isEmpty()) {
            int px = (int) UiUtils.dpToPxValue(question.imageWidth);
            // A converted width of zero or less keeps the layout's own width; for example,
            // imageWidth 0 leaves it untouched.
            if (px > 0) {
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width = px;
            }
            UiUtils.loadImage(question.imageUrl, context, imageView);
            imageView.setVisibility(VISIBLE);
        }else {
            imageView.setVisibility(GONE);
            LinearLayout mediaLayout = findViewById(IdRes.mediaLayout);
            ImageView mediaImage = findViewById(IdRes.mediaImage);
            StoryViews.addMediaView(context,mediaLayout, mediaImage, question);
        }

        LinearLayout optionLayout = findViewById(IdRes.optionsLayout);
        TextView title=findViewById(IdRes.titleView);
        int titleColor = StyleConfig.parseColor(getContext(), StyleConfig.titleColor, ThemeAttrRes.titleColor);
        // Styling is applied using questionText, but the text shown is the decorated title set
        // just below, which replaces it.
        StoryViews.applyTextStyle(
                title,
                question.questionText,
                titleColor,
                "TEXT_TYPE_TITLE"
        );

        title.setText(StoryViews.decorateTitle(context, question));
        TextView description=findViewById(IdRes.descriptionView);

        StoryViews.applyTextStyle(
                description,
                question.description,
                descriptionColor,
                "TEXT_TYPE_DESCRIPTION"
        );
// An empty description hides its view instead of leaving a blank gap.
if(question.description.equals("")){
    description.setVisibility(GONE);
}
else{
        description.setText(question.description);}
        TextView skipLabel=findViewById(IdRes.skipLabel);
        skipLabel.setTextColor(descriptionColor);
        if(hideSkip){
            skipLabel.setVisibility(GONE);
        }
for (JSONObject option : options) {
            try {
                // The icon is optional: if it is absent or JSON null, the option gets an empty URL
                // and size 0. A present icon without url or size throws, and that whole option is
                // skipped.
                JSONObject icon = (option.has("icon") && !option.isNull("icon"))
                        ? option.getJSONObject("icon") : null;
                String iconUrl = icon != null ? icon.getString("url") : "";
                int iconSize = icon != null ? icon.getInt("size") : 0;
                // A missing optionId or optionText also throws here, and only that option is
                // dropped.
                ImageOptionView optionView = new ImageOptionView(
                        context,
                        option.getString("optionId"),
                        option.getString("optionText"),
                        iconUrl,
                        iconSize,
                        optionId -> selectOption(listener,index, optionId)
                );
                optionLayout.addView(optionView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ProgressBar progressBar = findViewById(IdRes.progressBar);
        int valueColor =
                StyleConfig.parseColor(getContext(), StyleConfig.progressValueColor, ThemeAttrRes.progressValueColor);

        int bgColor =
                StyleConfig.parseColor(getContext(), StyleConfig.progressBackgroundColor, ThemeAttrRes.progressBackgroundColor);
        StyleConfig.setProgressTint(progressBar, valueColor);

        StyleConfig.setProgressBackgroundTint(progressBar, bgColor);

        // Integer division leaves room for one more step: with 4 questions, index 0 gives 100/5 =
        // 20 and index 3 gives 400/5 = 80, so the bar never reaches 100 here.
        progressBar.setProgress(
                (100 * (index + 1)) / (stories.size() + 1)
        );

    }

    /**
     * A skip reports skipped = true with an empty selection.
     */
    private void skipQuestion(AnswerListener listener, Integer cardIndex, View v) {
        List<String> selected = new ArrayList<>();
        listener.onAnswer(question.questionType, cardIndex, true,selected);
    }
    /**
     * Each tap reports exactly one chosen id with skipped = false; nothing here stops a second tap
     * from reporting again.
     */
    private void selectOption(AnswerListener listener, Integer cardIndex,String id) {
        List<String> selected = new ArrayList<>();
        selected.add(id);

        listener.onAnswer(question.questionType, cardIndex, false,selected);

    }
}
