package app.insights;

import com.telrarix.deliveryapp.R;

/**
 * The SDK's view and layer ids (R.id) in its layouts under src/main/res.
 */
public final class IdRes {
    public static final int backgroundLayer = R.id.backgroundLayer;
    public static final int borderLayer = R.id.borderLayer;
    public static final int closeButton = R.id.closeButton;
    public static final int consentLayout = R.id.consentLayout;
    public static final int container = R.id.container;
    public static final int ctaContainer = R.id.ctaContainer;
    public static final int description = R.id.description;
    public static final int descriptionView = R.id.descriptionView;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int dismissIcon = R.id.dismissIcon;
    public static final int favouriteIcon = R.id.favouriteIcon;
    public static final int footerText = R.id.footerText;
    public static final int highLabel = R.id.highLabel;
    public static final int image = R.id.image;
    public static final int imageView = R.id.imageView;
    public static final int inputField = R.id.inputField;
    public static final int lowLabel = R.id.lowLabel;
    public static final int mediaContainer = R.id.mediaContainer;
    public static final int mediaImage = R.id.mediaImage;
    public static final int mediaLayout = R.id.mediaLayout;
    public static final int optOutText = R.id.optOutText;
    public static final int optionsContainer = R.id.optionsContainer;
    public static final int optionsLayout = R.id.optionsLayout;
    public static final int progressBar = R.id.progressBar;
    public static final int progressContainer = R.id.progressContainer;
    public static final int promptRootLayout = R.id.promptRootLayout;
    public static final int questionDescription = R.id.questionDescription;
    public static final int questionImage = R.id.questionImage;
    public static final int questionLayout = R.id.questionLayout;
    public static final int questionTitle = R.id.questionTitle;
    public static final int rectCard = R.id.rectCard;
    public static final int rectImage = R.id.rectImage;
    public static final int rootLayout = R.id.rootLayout;
    public static final int scaleLabelsContainer = R.id.scaleLabelsContainer;
    public static final int screenNameText = R.id.screenNameText;
    public static final int skipButton = R.id.skipButton;
    public static final int skipIcon = R.id.skipIcon;
    public static final int skipLabel = R.id.skipLabel;
    public static final int storyPager = R.id.storyPager;
    public static final int storyRing = R.id.storyRing;
    public static final int storyThumbnail = R.id.storyThumbnail;
    public static final int storyTitle = R.id.storyTitle;
    public static final int submitButton = R.id.submitButton;
    public static final int surveyLayout = R.id.surveyLayout;
    public static final int surveyScrollView = R.id.surveyScrollView;
    public static final int textRootLayout = R.id.textRootLayout;
    public static final int thankYouIcon = R.id.thankYouIcon;
    public static final int thankYouLayout = R.id.thankYouLayout;
    public static final int thankYouTitle = R.id.thankYouTitle;
    public static final int thumb = R.id.thumb;
    public static final int title = R.id.title;
    public static final int titleView = R.id.titleView;
    public static final int video_container = R.id.video_container;
}
