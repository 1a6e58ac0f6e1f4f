package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.insights.FlowLauncher;
import app.insights.IdRes;
import app.insights.InsightsManager;
import app.json.FontLoader;
import app.modal.ModalDialog;
import app.survey.FloatingDialog;
import app.survey.ImageOverlayPopup;
import app.survey.SurveyBottomSheet;
import app.tooltip.SpotlightTooltipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Asset preload, fonts and theme colours, the loader overlay, step audio and haptics, element lookup and the page-capture panel. */
public class MediaAndPanelsTest extends ScreensTestBase {
    FragmentActivity activity;

    @Before
    public void openActivity() {
        initSdk();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void studyShowsTheLoaderUntilReadyWithServerColoursAndDownloadedFont() throws Exception {
        InsightsManager.logEventWithContext("open s3", new JSONObject(), activity);
        await(() -> Shadows.shadowOf(app).getLatestPopupWindow() instanceof ImageOverlayPopup);
        PopupWindow loader = Shadows.shadowOf(app).getLatestPopupWindow();
        await(() -> ShadowDialog.getLatestDialog() instanceof SurveyBottomSheet && ShadowDialog.getLatestDialog().isShowing());
        await(() -> !loader.isShowing());

        SurveyBottomSheet sheet = (SurveyBottomSheet) ShadowDialog.getLatestDialog();
        LinearLayout pages = sheet.findViewById(IdRes.surveyLayout);
        assertEquals(Color.parseColor("#FFFFF8E1"), ((ColorDrawable) pages.getBackground()).getColor());
        assertEquals(Color.parseColor("#FF4E342E"), findText(pages, "Send").getCurrentTextColor());
        // The title font was fetched from its URL into the font cache before the sheet showed.
        assertEquals(1, (int) mediaRequests.get("brand.ttf"));
        assertEquals(1, new File(activity.getCacheDir(), "fonts").listFiles().length);
        assertNotNull(FontLoader.getInstance().typefaceCache.get(mediaUrl + "brand.ttf"));
        assertEquals(FontLoader.getInstance().typefaceCache.get(mediaUrl + "brand.ttf"), findText(pages, "Hi").getTypeface());
    }

    @Test
    public void flowStepPlaysItsAudioAndVibratesUntilClosed() throws Exception {
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.VIBRATE);
        String audio = UiUtils.getCachedFilePath(activity, mediaUrl + "tone.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        InsightsManager.logEventWithContext("open modal", new JSONObject(), activity);
        await(() -> ShadowDialog.getLatestDialog() instanceof ModalDialog && ShadowDialog.getLatestDialog().isShowing());
        ModalDialog modal = (ModalDialog) ShadowDialog.getLatestDialog();
        assertTrue(new File(audio).exists());
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(players.get(0)).getState());
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(Shadows.shadowOf(vibrator).isVibrating());
        assertArrayEquals(new long[]{0, 80, 40, 80}, Shadows.shadowOf(vibrator).getPattern());

        findText(modal.getWindow().getDecorView(), "Close").performClick();
        assertFalse(modal.isShowing());
        assertEquals(ShadowMediaPlayer.State.IDLE, Shadows.shadowOf(players.get(0)).getState());
        assertTrue(Shadows.shadowOf(vibrator).isCancelled());
        assertFalse(InsightsManager.getInstance().isSdkActive());
        await(() -> backend.received("track-action").stream().anyMatch(b -> b.optString("actionType").equals("click")));
    }

    @Test
    public void tooltipIsPlacedAtItsElementAndClosesOnABackdropTap() throws Exception {
        Button pay = new Button(activity);
        pay.setTag("pay");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(pay, new FrameLayout.LayoutParams(200, 80, android.view.Gravity.CENTER));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        windowShown(activity);
        FlowLauncher.showCampaign(activity, step("tooltip"), null);
        await(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof SpotlightTooltipDialog.Overlay);
        View overlay = decor.getChildAt(decor.getChildCount() - 1);
        TextView text = findText(overlay, "Pay here");
        await(() -> text.getHeight() > 0);

        // Position TOP puts the layout above the element.
        int[] at = new int[2];
        text.getLocationInWindow(at);
        assertTrue(at[1] + text.getHeight() <= UiUtils.getWindowRect(pay).top);

        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(overlay.getParent() == null);
        assertFalse(InsightsManager.getInstance().isSdkActive());
    }

    @Test
    public void pageCapturePanelShowsTheScreenAndOptsOut() {
        InsightsManager.getInstance().setConsentGiven(true);
        InsightsManager.showScreen("cart");
        FlowLauncher.startFocusListener(activity);
        FloatingDialog panel = FloatingDialog.instance;
        assertTrue(panel.isShowing());
        assertEquals("cart", ((TextView) panel.findViewById(IdRes.screenNameText)).getText().toString());

        panel.findViewById(IdRes.optOutText).performClick();
        assertFalse(panel.isShowing());
        assertFalse(InsightsManager.getInstance().getConsentGiven());
        await(() -> !backend.received("page-capture-user/remove").isEmpty());
    }
}
