/*
 * Click listener that carries the arguments captured when a smiley button is built and passes
 * them, along with the tapped view, to SmileyRatingView.dispatchSelection.
 */
package app.survey;

import app.answer.AnswerListener;

import android.view.View;
import android.widget.TextView;

public final class SmileyClickListener implements View.OnClickListener {

    public final SmileyRatingView owner;
    /**
     * index is the option's position in the question's JSON options, and SmileyRatingView reports
     * it as the answer.
     */
    public final int index;
    public final TextView view;
    public final int color;
    public final int strokeColor;
    public final AnswerListener callback;
    public final Integer position;

    public SmileyClickListener(SmileyRatingView owner, int index, TextView view, int color, int strokeColor, AnswerListener callback, Integer position) {
        this.owner = owner;
        this.index = index;
        this.view = view;
        this.color = color;
        this.strokeColor = strokeColor;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View props) {
        SmileyRatingView.dispatchSelection(owner, index, view, color, strokeColor, callback, position, props);
    }
}
