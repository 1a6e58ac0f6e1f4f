/*
 * Binds one scale cell's click to NumberRatingView.dispatchSelection, carrying the cell's
 * position, text view, both colours, selection flag, listener and question index as captured when
 * the listener was built.
 */
package app.survey;

import app.answer.AnswerListener;

import android.view.View;
import android.widget.TextView;

public final class ScaleClickListener implements View.OnClickListener {
    public final NumberRatingView owner;
    public final int position;
    public final TextView textView;
    public final int highlightColor;
    public final int defaultColor;
    /**
     * Final, so it keeps the value passed at construction; later selection changes elsewhere are
     * not seen by this instance.
     */
    public final boolean isSelected;
    public final AnswerListener listener;
    public final Integer index;

    public ScaleClickListener(NumberRatingView owner,
                              int position,
                              TextView textView,
                              int highlightColor,
                              int defaultColor,
                              boolean isSelected,
                              AnswerListener listener,
                              Integer index) {
        this.owner = owner;
        this.position = position;
        this.textView = textView;
        this.highlightColor = highlightColor;
        this.defaultColor = defaultColor;
        this.isSelected = isSelected;
        this.listener = listener;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        NumberRatingView.dispatchSelection(
                owner, position, textView,
                highlightColor, defaultColor,
                isSelected, listener, index, v
        );
    }
}
