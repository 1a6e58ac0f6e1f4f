/*
 * Shows the survey's closing screen, with the thank-you title and a tick icon tinted in the title
 * color on the survey background and an optional footer. After 1.5 seconds it reports a skipped
 * answer of type thankyou, with null options, through the listener. In the survey sheet, that skip
 * closes the sheet.
 */
package app.survey;

import app.insights.DrawableRes;
import app.insights.IdRes;
import app.insights.LayoutRes;
import app.insights.ThemeAttrRes;
import app.json.StoryViews;
import app.json.StyleConfig;
import app.answer.AnswerListener;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 *
 * This is used to show the thank you message at the end of the survey
*/
public class ThankYouView extends LinearLayout {

    /**
     * index is only passed back to the listener and has no effect on the layout.
     */
    public ThankYouView(Context context, Integer index, String thankYouTitle, AnswerListener listener, Boolean hideFooter) {
        super(context);
        inflate(getContext(), LayoutRes.thankYouView, this);
        LinearLayout layout = findViewById(IdRes.thankYouLayout);
        layout.setBackgroundColor(StyleConfig.parseColor(getContext(), StyleConfig.backgroundColor, ThemeAttrRes.backgroundColor));

        TextView titleView = findViewById(IdRes.thankYouTitle);
        int color = StyleConfig.parseColor(getContext(), StyleConfig.titleColor, ThemeAttrRes.titleColor);
        titleView.setTextColor(color);

        StoryViews.applyTextStyle(titleView, thankYouTitle, color, "TEXT_TYPE_TITLE");
        titleView.setText(thankYouTitle);

        ImageView tickImage = findViewById(IdRes.thankYouIcon);
        tickImage.setImageDrawable(StyleConfig.tintBackground(getContext(), DrawableRes.thankYouIcon, color));

        TextView footerView = findViewById(IdRes.footerText);
        footerView.setTextColor(StyleConfig.parseColor(getContext(), StyleConfig.descriptionColor, ThemeAttrRes.descriptionColor));
        if(hideFooter) {
            footerView.setVisibility(GONE);
        }

        // The Handler binds to the looper of the constructing thread, so this view has to be built
        // on a thread with a looper, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The selected options are null here, so a listener must not read them for skipped
                // answers. SurveyBottomSheet returns on a skip before touching them.
                listener.onAnswer("thankyou", index, true, null);
            }
        }, 1500);
    }
}
