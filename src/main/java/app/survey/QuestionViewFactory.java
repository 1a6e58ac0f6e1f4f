/*
 * Chooses and builds the view for one survey question by matching its questionType string, passing
 * the same constructor arguments to the view class that matches.
 */
package app.survey;

import app.answer.AnswerListener;
import app.story2.SurveyQuestion;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

public class QuestionViewFactory {

    public LinearLayout view;

    /**
     * Returns null after the no-arg constructor, for a null list or entry, or for a questionType
     * that no case matches; callers must check for null.
     */
    public LinearLayout getView() {
        return view;
    }

    public QuestionViewFactory() {}

    public QuestionViewFactory(Context context, Integer index, List<SurveyQuestion> stories,
                               AnswerListener listener, Boolean hideSkip) {
        if (stories == null || stories.get(index) == null) return;

        // Matching is exact and case-sensitive; there is no default branch, so an unknown type
        // leaves view unset.
        switch (stories.get(index).questionType) {
            case "TEXT":
                view = new TextQuestionView(context, index, stories,
                        listener, hideSkip);
                break;

            case "SCALE_NPS":
                view = new NumberRatingView(context, index, stories,
                        listener, hideSkip);
                break;

            case "MCQ_MULTIPLE_CHOICE":
                view = new QuestionView(context, index, stories,
                        listener, hideSkip);
                break;

            case "MCQ_SINGLE_CHOICE":
                view = new McqSingleChoiceView(context, index, stories,
                        listener, hideSkip);
                break;

            case "SMILEY_RATING":
                view = new SmileyRatingView(context, index, stories,
                        listener, hideSkip);
                break;

            case "PROMPT":
                view = new PromptView(context, index, stories,
                        listener, hideSkip);
                break;
        }
    }
}
