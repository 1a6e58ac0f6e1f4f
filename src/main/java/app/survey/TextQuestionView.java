/*
 * Builds a free-text survey question screen and reports the typed answer through AnswerListener.
 * The constructor inflates the layout and styles the shared parts as the other question views do.
 * It then sets up an EditText with a hint and a stroked background, and a submit button. For
 * mandatory questions a TextWatcher recomputes the submit button style on every edit. Submit and
 * skip each make one onAnswer call with the question type and index.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextQuestionView extends LinearLayout {
    public SurveyQuestion question;
    public AnswerListener listener;
    public Integer questionIndex;

    public TextQuestionView(Context context,Integer index, List<SurveyQuestion> stories, AnswerListener listener, Boolean hideSkip) {
        super(context);
        this.listener = listener;
        this.questionIndex = index;
        // index must be a valid position in stories; the list size also drives the progress
        // fraction.
        question = stories.get(index);
        inflate(getContext(), LayoutRes.textLayout, this);
        LinearLayout root = findViewById(IdRes.textRootLayout);
        root.setBackgroundColor(
                StyleConfig.parseColor(getContext(), StyleConfig.backgroundColor, ThemeAttrRes.backgroundColor)
        );
        ImageView skipIcon;
        skipIcon = findViewById(IdRes.skipIcon);
        // The skip icon is hidden by question.disableDismiss; the skip label further down is
        // hidden by hideSkip.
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
            // A converted width of zero or less keeps the layout's width.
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

        // The decorated title replaces the questionText used when styling just above.
        title.setText(StoryViews.decorateTitle(context, question));

        TextView description=findViewById(IdRes.descriptionView);
        StoryViews.applyTextStyle(
                description,
                question.description,
                descriptionColor,
                "TEXT_TYPE_DESCRIPTION"
        );
// An empty description hides the view.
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

        // Integer division by size + 1; with 3 questions, index 2 gives 300/4 = 75.
        progressBar.setProgress(
                (100 * (index + 1)) / (stories.size() + 1)
        );
        TextView skipLabel=findViewById(IdRes.skipLabel);
        skipLabel.setTextColor(descriptionColor);
        if(hideSkip){
            skipLabel.setVisibility(GONE);
        }

        EditText inputFieldView=findViewById(IdRes.inputField);
// The placeholder comes from the question; its colour is set further down to the description
// colour.
inputFieldView.setHint(question.textPlaceholder);
        int optionBorderColor =
                StyleConfig.parseColor(getContext(), StyleConfig.optionBorderColor, ThemeAttrRes.optionBorderColor);
        int optionBackgroundColor =
                StyleConfig.parseColor(getContext(), StyleConfig.optionBackgroundColor, ThemeAttrRes.optionBackgroundColor);
        int optionTextColor =
                StyleConfig.parseColor(getContext(), StyleConfig.optionTextColor, ThemeAttrRes.optionTextColor);
        // The input background is a stroke of the option border colour, width 1, around a fill of
        // the option background colour; the unit and shape come from StyleConfig and the drawable
        // resource.
        Drawable drawable = StyleConfig.createStrokedFilledDrawable(
                getContext(),
                DrawableRes.inputBackground,
                optionBorderColor,
                1,
                optionBackgroundColor
        );
        inputFieldView.setBackground(drawable);
        inputFieldView.setHintTextColor(descriptionColor);

        // Uses the field's text as it stands during construction, together with the option text
        // colour and the option text type.
        StoryViews.applyTextStyle(
                inputFieldView,
                inputFieldView.getText().toString(),
                optionTextColor,
                "TEXT_TYPE_OPTION_TEXT"
        );

        TextView submitButton=findViewById(IdRes.submitButton);
        int buttonBackgroundColor =
                StyleConfig.parseColor(getContext(), StyleConfig.buttonBackgroundColor, ThemeAttrRes.buttonBackgroundColor);

        Drawable submitBackground =
                StyleConfig.tintBackground(getContext(), DrawableRes.buttonBackground, buttonBackgroundColor);
        submitButton.setBackground(submitBackground);
        int buttonTxtColor =
                StyleConfig.parseColor(getContext(), StyleConfig.buttonTextColor, ThemeAttrRes.buttonTextColor);
        StoryViews.applyTextStyle(
                submitButton,
                question.buttonText,
                buttonTxtColor,
                "TEXT_TYPE_BUTTON_TEXt"
        );

        submitButton.setText(question.buttonText);
        submitButton.setVisibility(VISIBLE);
// The listener is attached whether or not the question is mandatory; for an optional question an
// empty field submits a list holding one empty string.
submitButton.setOnClickListener(v -> {
    submitText(inputFieldView,listener,index,v);
});
if (question.isMandatory) {
    // Submit stays disabled until the input holds non-blank text
    StoryViews.applyButtonStyle(submitButton, false);
    // Checks the field's whole text after each change, trimmed, so input of only spaces counts as
    // empty and keeps the submit button in its false style.
    inputFieldView.addTextChangedListener(new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {
                boolean isEmpty = inputFieldView.getText().toString().trim().isEmpty();
                StoryViews.applyButtonStyle(submitButton, !isEmpty);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override public void afterTextChanged(Editable s) {}
    });
}

    }
    /**
     * Sends the raw text, untrimmed, as the single selection entry with skipped = false, so
     * leading and trailing spaces reach the listener.
     */
    private void submitText(EditText inputFieldView, AnswerListener listener, Integer index, View v) {
        List<String> selected = new ArrayList<>();
        selected.add(inputFieldView.getText().toString());

        listener.onAnswer(question.questionType, index, false,selected);
    }
    /**
     * A skip reports skipped = true with an empty selection, which is separate from any text typed
     * so far.
     */
    private void skipQuestion(AnswerListener listener, Integer cardIndex, View v) {
        List<String> selected = new ArrayList<>();
        listener.onAnswer(question.questionType, cardIndex, true,selected);
    }

}
