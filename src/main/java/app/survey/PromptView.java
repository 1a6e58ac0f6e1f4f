/*
 * Builds a prompt screen: a question with a title, description, image or media and one submit
 * button, but no input or options. The constructor inflates the layout, applies theme colours and
 * text styles, and wires two actions to AnswerListener. The skip icon reports a skip with no
 * selection, and the submit button reports the fixed value SUBMIT. The progress bar uses the same
 * index-based fraction as the other question views.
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

public class PromptView extends LinearLayout {
    public SurveyQuestion question;
    public AnswerListener listener;
    public Integer questionIndex;
    public PromptView(Context context,Integer index, List<SurveyQuestion> stories, AnswerListener listener, Boolean hideSkip) {
        super(context);
        this.listener = listener;
        this.questionIndex = index;
        // index must be a valid position in stories; the list size is reused for the progress
        // fraction below.
        question = stories.get(index);
        inflate(getContext(), LayoutRes.promptLayout, this);
        LinearLayout root = findViewById(IdRes.promptRootLayout);
        root.setBackgroundColor(
                StyleConfig.parseColor(getContext(), StyleConfig.backgroundColor, ThemeAttrRes.backgroundColor)
        );
        ImageView skipIcon;
        skipIcon = findViewById(IdRes.skipIcon);
        // Skip icon visibility follows question.disableDismiss, while the separate skip label
        // further down follows hideSkip.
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
        // A non-empty imageUrl shows the image; otherwise the image view is hidden and StoryViews
        // fills the media area.
        if (question.imageUrl != null && !question.imageUrl.isEmpty()) {
            int px = (int) UiUtils.dpToPxValue(question.imageWidth);
            // A converted width of zero or less keeps the layout's width unchanged.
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
        TextView title=findViewById(IdRes.titleView);
        int titleColor =
                StyleConfig.parseColor(getContext(), StyleConfig.titleColor, ThemeAttrRes.titleColor);
        StoryViews.applyTextStyle(
                title,
                question.questionText,
                titleColor,
                "TEXT_TYPE_TITLE"
        );

        // The decorated title replaces the questionText that was passed when styling just above.
        title.setText(StoryViews.decorateTitle(context, question));
        TextView description=findViewById(IdRes.descriptionView);
        StoryViews.applyTextStyle(
                description,
                question.description,
                descriptionColor,
                "TEXT_TYPE_DESCRIPTION"
        );
// An empty description hides the view instead of showing blank text.
if(question.description.equals("")){
    description.setVisibility(GONE);
}
else{
        description.setText(question.description);}
        ProgressBar progressBar = findViewById(IdRes.progressBar);
        int valueColor =
                StyleConfig.parseColor(getContext(), StyleConfig.progressValueColor, ThemeAttrRes.progressValueColor);

        int bgColor =
                StyleConfig.parseColor(getContext(), StyleConfig.progressBackgroundColor, ThemeAttrRes.progressBackgroundColor);
        StyleConfig.setProgressTint(progressBar, valueColor);

        StyleConfig.setProgressBackgroundTint(progressBar, bgColor);

        // Integer division by size + 1; with 2 questions, index 1 gives 200/3 = 66.
        progressBar.setProgress(
                (100 * (index + 1)) / (stories.size() + 1)
        );
        TextView skipLabel=findViewById(IdRes.skipLabel);
        skipLabel.setTextColor(descriptionColor);
        if(hideSkip){
            skipLabel.setVisibility(GONE);
        }
        TextView submitButton=findViewById(IdRes.submitButton);
        int buttonBackgroundColor =
                StyleConfig.parseColor(getContext(), StyleConfig.buttonBackgroundColor, ThemeAttrRes.buttonBackgroundColor);

        Drawable submitBackground =
                StyleConfig.tintBackground(getContext(), DrawableRes.buttonBackground, buttonBackgroundColor);
        submitButton.setBackground(submitBackground);
        int buttonTxtColor =
                StyleConfig.parseColor(getContext(), StyleConfig.buttonTextColor, ThemeAttrRes.buttonTextColor);
        // The button is styled with question.buttonText and then given the same text explicitly
        // below.
        StoryViews.applyTextStyle(
                submitButton,
                question.buttonText,
                buttonTxtColor,
                "TEXT_TYPE_BUTTON_TEXt"
        );

        submitButton.setText(question.buttonText);
        submitButton.setVisibility(VISIBLE);
        submitButton.setOnClickListener(v -> {
            submitPrompt(listener,index,v);
        });

    }
    private void skipQuestion(AnswerListener listener, Integer cardIndex, View v) {
        List<String> selected = new ArrayList<>();
        listener.onAnswer(question.questionType, cardIndex, true,selected);
    }
    /**
     * A prompt carries no user input, so the selection holds the constant SUBMIT, which sets it
     * apart from a skip's empty list.
     */
    private void submitPrompt(AnswerListener listener, Integer cardIndex, View v) {
        List<String> selected = new ArrayList<>();
        selected.add("SUBMIT");

        listener.onAnswer(question.questionType, cardIndex, false,selected);

    }
}
