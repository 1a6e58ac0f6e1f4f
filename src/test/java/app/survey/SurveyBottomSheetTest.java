package app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.insights.IdRes;
import app.insights.InsightsManager;
import app.media.ScreensTestBase;
import app.option.ImageOptionView;
import app.widget.OptionView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Surveys opened by a study's trigger event (CampaignTrigger.showCampaigns, study branch). */
public class SurveyBottomSheetTest extends ScreensTestBase {
    FragmentActivity activity;
    List<String> events = new ArrayList<>();

    @Before
    public void openActivity() {
        initSdk();
        InsightsManager.setEventListener((name, props) -> events.add(name));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    SurveyBottomSheet open(String studyId) throws Exception {
        InsightsManager.logEventWithContext("open " + studyId, new JSONObject(), activity);
        await(() -> ShadowDialog.getLatestDialog() instanceof SurveyBottomSheet && ShadowDialog.getLatestDialog().isShowing());
        return (SurveyBottomSheet) ShadowDialog.getLatestDialog();
    }

    static View page(SurveyBottomSheet sheet) {
        LinearLayout pages = sheet.findViewById(IdRes.surveyLayout);
        assertEquals(1, pages.getChildCount());
        return pages.getChildAt(0);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    JSONObject answer(int i) {
        await(() -> backend.received("study-answer").size() > i);
        return backend.received("study-answer").get(i);
    }

    @Test
    public void everyQuestionTypeIsShownAndEachAnswerSubmitted() throws Exception {
        SurveyBottomSheet sheet = open("s1");

        TextQuestionView text = (TextQuestionView) page(sheet);
        ((EditText) text.findViewById(IdRes.inputField)).setText("rider was late");
        text.findViewById(IdRes.submitButton).performClick();
        assertEquals("[\"rider was late\"]", answer(0).getJSONArray("answer").toString());
        assertEquals("q1", answer(0).getString("questionId"));
        assertFalse(answer(0).getBoolean("isCompleted"));
        await(() -> count("survey text") == 1);

        NumberRatingView nps = (NumberRatingView) page(sheet);
        LinearLayout scale = nps.findViewById(IdRes.optionsContainer);
        assertEquals(11, scale.getChildCount());
        scale.getChildAt(9).performClick();
        idle(500);
        assertEquals("[\"9\"]", answer(1).getJSONArray("answer").toString());

        QuestionView multi = (QuestionView) page(sheet);
        LinearLayout options = multi.findViewById(IdRes.optionsLayout);
        options.getChildAt(0).performClick();
        options.getChildAt(1).performClick();
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick();
        assertTrue(((OptionView) options.getChildAt(1)).isSelected());
        multi.findViewById(IdRes.submitButton).performClick();
        assertEquals("[\"o2\",\"o3\"]", answer(2).getJSONArray("answer").toString());
        await(() -> db(d -> d.attributeDao().getAttribute("plan")) != null);

        McqSingleChoiceView single = (McqSingleChoiceView) page(sheet);
        ((LinearLayout) single.findViewById(IdRes.optionsLayout)).getChildAt(2).performClick();
        assertTrue(((LinearLayout) single.findViewById(IdRes.optionsLayout)).getChildAt(2) instanceof ImageOptionView);
        assertEquals("[\"o3\"]", answer(3).getJSONArray("answer").toString());

        SmileyRatingView smiley = (SmileyRatingView) page(sheet);
        ((LinearLayout) smiley.findViewById(IdRes.optionsContainer)).getChildAt(1).performClick();
        idle(500);
        assertEquals("[\"1\"]", answer(4).getJSONArray("answer").toString());

        PromptView prompt = (PromptView) page(sheet);
        prompt.findViewById(IdRes.submitButton).performClick();
        assertEquals("[\"SUBMIT\"]", answer(5).getJSONArray("answer").toString());
        assertTrue(answer(5).getBoolean("isCompleted"));
        assertEquals("s1", answer(5).getString("studyId"));

        assertTrue(page(sheet) instanceof ThankYouView);
        assertTrue(sheet.isShowing());
        idle(1500);
        assertFalse(sheet.isShowing());
        assertFalse(InsightsManager.getInstance().isSdkActive());
        assertTrue(events.toString(), events.contains("Acme Study Completed"));
        assertEquals(6, backend.received("study-answer").size());
    }

    @Test
    public void lastMatchingRuleWinsAndSkipJumpsToItsQuestion() throws Exception {
        SurveyBottomSheet sheet = open("s2");
        // p1: END, then SKIP to p3; the later rule wins, so p2 is passed over.
        page(sheet).findViewById(IdRes.submitButton).performClick();
        assertFalse(answer(0).getBoolean("isCompleted"));
        McqSingleChoiceView p3 = (McqSingleChoiceView) page(sheet);
        // o1 ends the survey: its answer is the last one and the thank-you page follows.
        ((LinearLayout) p3.findViewById(IdRes.optionsLayout)).getChildAt(0).performClick();
        assertEquals("p3", answer(1).getString("questionId"));
        assertTrue(answer(1).getBoolean("isCompleted"));
        assertTrue(page(sheet) instanceof ThankYouView);
    }

    @Test
    public void redirectEndsTheSurveyAndOpensTheLink() throws Exception {
        SurveyBottomSheet sheet = open("s2");
        page(sheet).findViewById(IdRes.submitButton).performClick();
        ((LinearLayout) page(sheet).findViewById(IdRes.optionsLayout)).getChildAt(2).performClick();
        assertTrue(answer(1).getBoolean("isCompleted"));
        assertFalse(sheet.isShowing());
        Intent opened = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.test/help", opened.getDataString());
    }

    @Test
    public void skippingClosesTheSheetWithoutAnAnswer() throws Exception {
        SurveyBottomSheet sheet = open("s2");
        page(sheet).findViewById(IdRes.skipIcon).performClick();
        assertFalse(sheet.isShowing());
        idle(Duration.ofSeconds(1).toMillis());
        assertTrue(backend.received("study-answer").isEmpty());
        assertFalse(InsightsManager.getInstance().isSdkActive());
    }
}
