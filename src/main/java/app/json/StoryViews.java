/*
 * Builds and styles parts of a survey question view: a title marked for mandatory questions, a
 * media area sized from the question content, and buttons and text colored from StyleConfig. Video
 * content is passed through MediaDownloader.extractVideoInfo before its preview view is added, and
 * other content is added right away.
 */
package app.json;

import app.insights.DrawableRes;
import app.insights.ThemeAttrRes;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.media.LayoutBuilder;
import app.media.UiUtils;

import java.util.Arrays;

import app.story2.ConditionSpec;
import app.story2.SurveyQuestion;
import app.story2.Layout;
import app.story2.TextStyle;

public class StoryViews {

    /**
     * For a mandatory question "Age" the result is "Age*", with the color span covering only the
     * range from 3 to 4. If building the span throws, the plain text is returned.
     */
    public static CharSequence decorateTitle(Context context, SurveyQuestion question) {
        if (question.isMandatory) {
            try {
                SpannableString spannableString = new SpannableString(question.questionText + "*");
                spannableString.setSpan(
                        new ForegroundColorSpan(StyleConfig.parseColor(context, StyleConfig.asteriskColor, ThemeAttrRes.asteriskColor)),
                        question.questionText.length(),
                        spannableString.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                return spannableString;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return question.questionText;
    }

    /**
     * Sizes the container by converting the content's dp width and height to pixels, then loads
     * the video's loadingUrl into the image at 200x200 as a placeholder; content.videoSettings
     * must be non-null.
     */
    public static void sizeMediaLayout(Context context, LinearLayout mediaLayout, ImageView image, SurveyQuestion question) {
        ViewGroup.LayoutParams mediaLayoutParams = mediaLayout.getLayoutParams();
        mediaLayoutParams.width = (int) UiUtils.dpToPxValue(question.content.width);
        mediaLayoutParams.height = (int) UiUtils.dpToPxValue(question.content.height);
        mediaLayout.setBackgroundColor(Color.BLACK);
        mediaLayout.setLayoutParams(mediaLayoutParams);
        Glide.with(context)
                .load(question.content.videoSettings.loadingUrl)
                .override(200, 200)
                .into(image);
    }

    public static void addMediaView(Context context, LinearLayout mediaLayout, ImageView image, SurveyQuestion question) {
        if (question != null && question.content != null) {
            // equals is called on layoutType, so it must be non-null.
            if(question.content.layoutType.equals("VIDEO")){
                sizeMediaLayout(context,mediaLayout,image,question);
                // A fixed-size single-item list is enough here because extractVideoInfo does not
                // remove from it.
                MediaDownloader.extractVideoInfo(context, Arrays.asList(question.content), () -> {
                    View view = LayoutBuilder.createPreviewView(context, question);
                    if (view != null) {
                        // Hiding the placeholder and adding the preview are both posted to the
                        // views' queues from the task's completion callback.
                        image.post(() -> image.setVisibility(View.GONE));
                        mediaLayout.post(() -> mediaLayout.addView(view));
                    }
                });
            } else {
                // Non-video content gets no sizing or placeholder.
                View view = LayoutBuilder.createPreviewView(context, question);
                if (view != null) {
                    mediaLayout.addView(view);
                }
            }
        }
    }

    /**
     * isEnable is unboxed, so a null value throws. When disabled, the two colors are replaced by
     * the disabled pair before the tinted background and text color are applied.
     */
    public static void applyButtonStyle(TextView button,Boolean isEnable){
        button.setEnabled(isEnable);
        int backgroundColor = StyleConfig.parseColor(button.getContext(), StyleConfig.buttonBackgroundColor, ThemeAttrRes.buttonBackgroundColor);
        int textColor = StyleConfig.parseColor(button.getContext(), StyleConfig.buttonTextColor,ThemeAttrRes.buttonTextColor);
        if (!isEnable) {
            backgroundColor = StyleConfig.parseColor(button.getContext(), StyleConfig.disabledButtonBackgroundColor, ThemeAttrRes.disabledButtonBackgroundColor);
            textColor = StyleConfig.parseColor(button.getContext(), StyleConfig.disabledButtonTextColor,ThemeAttrRes.disabledButtonTextColor);
        }
        button.setBackground(StyleConfig.tintBackground(button.getContext(), DrawableRes.buttonBackground, backgroundColor));
        button.setTextColor(textColor);
    }

    public static void applyTextStyle(TextView button,String text,int textColor,String type){
        TextStyle textStyle;
        // Matching is exact and case-sensitive, so callers must pass each type spelled as in its
        // case label; any other type returns without touching the view.
        switch (type) {
            case "TEXT_TYPE_BUTTON_TEXt":
                textStyle = StyleConfig.buttonStyle;
                break;
            case "TEXT_TYPE_TITLE":
                textStyle = StyleConfig.titleStyle;
                break;
            case "TEXT_TYPE_OPTION_TEXT":
                textStyle = StyleConfig.optionStyle;
                break;
            case "TEXT_TYPE_DESCRIPTION":
                textStyle = StyleConfig.descriptionStyle;
                break;
            default:
                return;
        }
        // A valid style is applied through LayoutBuilder.styleText with a fresh Layout and the
        // text. Otherwise only textColor is set, and the text passed in is not applied.
        if(new ConditionSpec(textStyle).isValid()){
            LayoutBuilder.styleText(button.getContext(),new Layout(),textStyle,button,text,false);
        } else {
            button.setTextColor(textColor);
        }
    }
}
