package app.widget;

import app.insights.DrawableRes;
import app.insights.ThemeAttrRes;
import app.json.StoryViews;
import app.json.StyleConfig;
import app.media.UiUtils;
import app.survey.QuestionView;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One option of a multiple-choice survey page: a check box with an optional icon and the option
 * text. A tap toggles its selected state and then runs the page's toggle action, if any.
 */
public class OptionView extends LinearLayout {
    public final String optionId;
    public final CheckBox checkBox;
    public final QuestionView.ToggleAction toggleAction;

    public OptionView(Context context, String optionId, String optionText, String iconUrl, int iconSize, QuestionView.ToggleAction toggleAction) {
        super(context);
        this.optionId = optionId;
        this.toggleAction = toggleAction;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) UiUtils.dpToPxValue(8);
        setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        setLayoutParams(params);

        int textColor = StyleConfig.parseColor(context, StyleConfig.optionTextColor, ThemeAttrRes.optionTextColor);
        checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        StyleConfig.tintCheckBox(checkBox, textColor);
        addView(checkBox);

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
        StoryViews.applyTextStyle(text, optionText, textColor, "TEXT_TYPE_OPTION_TEXT");
        text.setText(optionText);
        addView(text);

        setSelected(false);
        setOnClickListener(v -> {
            setSelected(!isSelected());
            if (this.toggleAction != null) {
                this.toggleAction.run();
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (checkBox == null) {
            return;
        }
        checkBox.setChecked(selected);
        Context context = getContext();
        int fill = StyleConfig.parseColor(context, StyleConfig.optionBackgroundColor, ThemeAttrRes.optionBackgroundColor);
        int stroke = selected
                ? StyleConfig.parseColor(context, StyleConfig.optionTextColor, ThemeAttrRes.optionTextColor)
                : StyleConfig.parseColor(context, StyleConfig.optionBorderColor, ThemeAttrRes.optionBorderColor);
        setBackground(StyleConfig.createRoundedDrawable(context, DrawableRes.roundedBackground, 8, fill, selected ? 2 : 1, stroke));
    }

    public String getOptionId() {
        return optionId;
    }
}
