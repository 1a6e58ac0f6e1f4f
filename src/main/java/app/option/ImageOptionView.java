package app.option;

import app.insights.DrawableRes;
import app.insights.ThemeAttrRes;
import app.json.StoryViews;
import app.json.StyleConfig;
import app.media.UiUtils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One option of a single-choice survey page: an optional icon and the option text in an outlined
 * row. A tap reports the option's id.
 */
public class ImageOptionView extends LinearLayout {

    public interface OnOptionSelected {
        void onSelected(String optionId);
    }

    public ImageOptionView(Context context, String optionId, String optionText, String iconUrl, int iconSize, OnOptionSelected callback) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) UiUtils.dpToPxValue(12);
        setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) UiUtils.dpToPxValue(8);
        setLayoutParams(params);

        int fill = StyleConfig.parseColor(context, StyleConfig.optionBackgroundColor, ThemeAttrRes.optionBackgroundColor);
        int stroke = StyleConfig.parseColor(context, StyleConfig.optionBorderColor, ThemeAttrRes.optionBorderColor);
        setBackground(StyleConfig.createRoundedDrawable(context, DrawableRes.roundedBackground, 8, fill, 1, stroke));

        if (iconUrl != null && !iconUrl.isEmpty()) {
            int size = (int) UiUtils.dpToPxValue(iconSize);
            ImageView icon = new ImageView(context);
            LayoutParams iconParams = new LayoutParams(size, size);
            iconParams.setMarginEnd(padding);
            icon.setLayoutParams(iconParams);
            UiUtils.loadImage(iconUrl, context, icon);
            addView(icon);
        }

        TextView text = new TextView(context);
        int textColor = StyleConfig.parseColor(context, StyleConfig.optionTextColor, ThemeAttrRes.optionTextColor);
        StoryViews.applyTextStyle(text, optionText, textColor, "TEXT_TYPE_OPTION_TEXT");
        text.setText(optionText);
        addView(text);

        setOnClickListener(v -> callback.onSelected(optionId));
    }
}
