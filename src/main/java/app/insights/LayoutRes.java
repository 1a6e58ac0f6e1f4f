package app.insights;

import com.telrarix.deliveryapp.R;

/**
 * The SDK's layouts (R.layout) under src/main/res/layout.
 */
public final class LayoutRes {
    public static final int activityLayout = R.layout.sdk_activity_layout;
    public static final int dialogStory = R.layout.sdk_dialog_story;
    public static final int floatingDialog = R.layout.sdk_floating_dialog;
    public static final int image_slide = R.layout.sdk_image_slide;
    public static final int mcqLayout = R.layout.sdk_mcq_layout;
    public static final int promptLayout = R.layout.sdk_prompt_layout;
    public static final int questionView = R.layout.sdk_question_view;
    public static final int ratingQuestion = R.layout.sdk_rating_question;
    public static final int storyItem = R.layout.sdk_story_item;
    public static final int storyItemRect = R.layout.sdk_story_item_rect;
    public static final int surveyBottomSheet = R.layout.sdk_survey_bottom_sheet;
    public static final int textLayout = R.layout.sdk_text_layout;
    public static final int thankYouView = R.layout.sdk_thank_you_view;
    public static final int video_slide = R.layout.sdk_video_slide;
    public static final int widgetLayout = R.layout.sdk_widget_layout;
}
