package app.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

/** Job 4: screens from showScreen and from resumed activities; foreground and background. */
public class ScreenLifecycleTest extends SdkTestBase {

    @Test
    public void showScreenPrefixesAndRecordsTheScreen() {
        initSdk();
        InsightsManager.showScreen("home");
        assertEquals("a:home", InsightsManager.getInstance().getCurrentScreenName());
        InsightsManager.showScreen("a:home");
        await(() -> count("a:home") == 2);
    }

    @Test
    public void resumedActivityIsAScreenAndBackgroundResetsTheSessionAndFlushes() {
        initSdk();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        String screen = "a:" + controller.get().getLocalClassName();
        assertEquals(screen, InsightsManager.getInstance().getCurrentScreenName());
        await(() -> count(screen) == 1);
        ActivityTracker tracker = InsightsManager.getInstance().getActivityTracker();
        assertFalse(tracker.inBackground);
        assertEquals(controller.get(), InsightsManager.getInstance().getCurrentActivity());

        InsightsManager.getInstance().setMaxSessions(5);
        InsightsManager.getInstance().incrementSessionCount();
        await(() -> !db(d -> d.storedEventDao().getStoredEvents(50)).isEmpty());
        controller.pause().stop();
        assertTrue(InsightsManager.getInstance().getCurrentScreen().detached);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(tracker.inBackground);
        assertEquals(0, InsightsManager.getInstance().sessionCount);
        await(() -> !backend.received("events").isEmpty());
    }

    @Test
    public void switchingActivitiesWithinTheGraceTimeStaysInForeground() {
        initSdk();
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        InsightsManager.getInstance().setMaxSessions(5);
        InsightsManager.getInstance().incrementSessionCount();
        first.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Robolectric.buildActivity(FragmentActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(InsightsManager.getInstance().getActivityTracker().inBackground);
        assertEquals(1, InsightsManager.getInstance().sessionCount);
    }
}
