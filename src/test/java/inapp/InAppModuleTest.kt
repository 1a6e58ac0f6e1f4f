package inapp

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import campaign.CampaignPayload
import core.InAppEvent
import core.SdkInstance
import enums.CampaignStatus
import helper.InAppHelper
import listeners.InAppLifecycleListener
import models.CampaignData
import models.LifecycleData
import models.SelfHandledData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import remote.RemoteSource
import sdk.NotificationManager2
import java.util.UUID

class OtherActivity : Activity()

/** The in-app module run as its host core calls it (the core is the stand-in helper.InAppHelper). */
@RunWith(RobolectricTestRunner::class)
class InAppModuleTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val host = InAppHelper.getInstance()
    private val sdk = SdkInstance(UUID.randomUUID().toString())
    private val id = sdk.instanceMeta.instanceId
    private val recorder = Recorder()

    @Before
    fun setUp() {
        RemoteSource.publish(id, listOf(campaign("c1"), campaign("c2")))
        host.initialise(app, sdk)
        host.addLifecycleListener(id, recorder)
    }

    /** The core closes what a test left shown, so the next test can show one. */
    @After
    fun closeShown() {
        InAppModuleManager.getCurrentActivity()?.let { shownIds(it) }?.forEach { host.dismissInApp(id, it as String) }
        idle()
    }

    // Job 1: the core starts the module, the resumed activity is registered, a show puts the view into it.
    @Test
    fun startRegistersActivityAndShowAddsInAppToItsContent() {
        val activity = start().get()
        assertSame(activity, InAppModuleManager.getCurrentActivity())
        host.showInApp(activity, id)
        idle()
        assertEquals(listOf("c1"), shownIds(activity))
        assertTrue(InAppModuleManager.isInAppVisible())
    }

    @Test
    fun viewHierarchyTakesOneInAppAtATimeButAlwaysSelfHandledOnes() {
        val parent = start().get().findViewById<FrameLayout>(android.R.id.content)!!
        InAppModuleManager.addInAppToViewHierarchy(parent, View(app).apply { tag = "c1" }, campaign("c1"), false)
        InAppModuleManager.addInAppToViewHierarchy(parent, View(app).apply { tag = "c2" }, campaign("c2"), false)
        assertEquals(1, parent.childCount)
        InAppModuleManager.addInAppToViewHierarchy(parent, View(app).apply { tag = "c3" }, campaign("c3"), true)
        assertEquals(2, parent.childCount)
    }

    @Test
    fun registeringAnotherScreenResetsScreenStateTheSameScreenKeepsIt() {
        val cache = InAppManager.getInAppCache(sdk)
        val first = start().get()
        cache.setScreenState(ScreenState(first.javaClass.name, 1))
        start()
        assertEquals(1, cache.getScreenState().orientation)
        Robolectric.buildActivity(OtherActivity::class.java).setup()
        assertNull(cache.getScreenState().activityName)
        assertEquals(-1, cache.getScreenState().orientation)
    }

    // Job 2: sync through the core, then show the synced campaign.
    @Test
    fun syncStoresCampaignsAndTellsListenerThenShowUsesThem() {
        val activity = start().get()
        RemoteSource.publish(id, listOf(campaign("c3")))
        var synced = false
        host.syncCampaigns(activity, id) { synced = true }
        idle()
        assertTrue(synced)
        assertEquals(setOf("c3"), InAppManager.getInAppCache(sdk).getActiveCampaignIds())
        host.showInApp(activity, id)
        idle()
        assertEquals(listOf("c3"), shownIds(activity))
    }

    @Test
    fun syncAndShowDoNothingWhenTheCoreDisallowsInApp() {
        sdk.inAppEnabled = false
        val activity = start().get()
        var synced = false
        host.syncCampaigns(activity, id) { synced = true }
        host.showInApp(activity, id)
        idle()
        assertFalse(synced)
        assertTrue(InAppManager.getInAppCache(sdk).getCampaigns().isEmpty())
        assertTrue(shownIds(activity).isEmpty())
    }

    @Test
    fun pushShowsTheCampaignItNames() {
        val activity = start().get()
        host.showInAppFromPush(activity, id, Bundle())
        idle()
        assertTrue(shownIds(activity).isEmpty())
        host.showInAppFromPush(activity, id, Bundle().apply { putString(PushInAppHandler.KEY_CAMPAIGN_ID, "c2") })
        idle()
        assertEquals(listOf("c2"), shownIds(activity))
    }

    @Test
    fun showAskedWhilePausedIsReplayedOnResume() {
        val controller = start()
        controller.pause()
        host.showInApp(controller.get(), id)
        idle()
        assertTrue(shownIds(controller.get()).isEmpty())
        controller.resume()
        idle()
        assertEquals(listOf("c1"), shownIds(controller.get()))
    }

    @Test
    fun syncAskedWhilePausedIsReplayedOnResume() {
        val controller = start()
        controller.pause()
        RemoteSource.publish(id, listOf(campaign("c3")))
        var synced = false
        host.syncCampaigns(controller.get(), id) { synced = true }
        idle()
        assertFalse(synced)
        controller.resume()
        idle()
        assertTrue(synced)
        assertEquals(setOf("c3"), InAppManager.getInAppCache(sdk).getActiveCampaignIds())
    }

    @Test
    fun showIsRetriedUntilTheCoreIsInitialised() {
        val activity = start().get()
        NotificationManager2.getSdkState(sdk).setInitialised(false)
        host.showInApp(activity, id)
        repeat(3) { shadowOf(Looper.getMainLooper()).runOneTask() }
        assertTrue(shownIds(activity).isEmpty())
        NotificationManager2.getSdkState(sdk).setInitialised(true)
        idle()
        assertEquals(listOf("c1"), shownIds(activity))
    }

    @Test
    fun showOnTheSameScreenNeedsTheFirstShowsOrientation() {
        val activity = start().get()
        host.showInApp(app, id)
        idle()
        host.dismissInApp(id, "c1")
        RuntimeEnvironment.setQualifiers("+land")
        host.showInApp(app, id)
        idle()
        assertTrue(shownIds(activity).isEmpty())
        RuntimeEnvironment.setQualifiers("+port")
        host.showInApp(app, id)
        idle()
        assertEquals(listOf("c2"), shownIds(activity))
    }

    // Job 3: events while paused wait for onResume, then trigger their campaign; others are dropped.
    @Test
    fun eventsWhilePausedAreReplayedOnResumeAndTriggerTheirCampaign() {
        val controller = start()
        controller.pause()
        host.trackEvent(controller.get(), id, InAppEvent("c2"))
        host.trackEvent(controller.get(), id, InAppEvent("unknown"))
        assertEquals(2, InAppManager.getInAppCache(sdk).getEventStore().size)
        controller.resume()
        idle()
        assertEquals(listOf("c2"), shownIds(controller.get()))
        assertTrue(InAppManager.getInAppCache(sdk).getEventStore().isEmpty())
        assertTrue(InAppManager.getInAppCache(sdk).getPendingState().isEmpty())
    }

    @Test
    fun campaignShownTellsEveryListenerAndStoresItsState() {
        host.addLifecycleListener(id, Recorder(fail = true))
        host.addLifecycleListener(id, recorder)
        val controller = start()
        host.showInApp(controller.get(), id)
        idle()
        assertEquals(listOf("c1", "c1"), recorder.shown.map { it.data.campaignData.campaignId })
        assertSame(controller.get(), recorder.shown[0].activity)
        assertEquals(CampaignStatus.SHOWN, InAppManager.getController(sdk).getStorage().getStatuses()["c1"])
        assertEquals("c1", app.getSharedPreferences("inapp_campaign_data_$id", 0).getString("campaign_id", null))
        controller.pause()
        assertEquals("SHOWN", app.getSharedPreferences("inapp_status_$id", 0).getString("c1", null))
        controller.resume()
        // While c1 shows no other in-app can; the core's close lets the next one show.
        host.showInApp(controller.get(), id)
        idle()
        assertEquals(listOf("c1"), shownIds(controller.get()))
        host.dismissInApp(id, "c1")
        idle()
        assertEquals(listOf("c1", "c1"), recorder.dismissed.map { it.data.campaignData.campaignId })
        host.showInApp(controller.get(), id)
        idle()
        assertEquals(listOf("c2"), shownIds(controller.get()))
    }

    @Test
    fun selfHandledShownStoresStatusAndCampaignData() {
        host.selfHandledShown(app, id, SelfHandledData(CampaignData("c9", "Own", JSONObject())))
        idle()
        assertEquals(CampaignStatus.SHOWN, InAppManager.getController(sdk).getStorage().getStatuses()["c9"])
        assertEquals("c9", app.getSharedPreferences("inapp_campaign_data_$id", 0).getString("campaign_id", null))
        assertTrue(recorder.shown.isEmpty())
    }

    @Test
    fun backgroundDropsBufferedEventsAndStartsANewSession() {
        val controller = start()
        host.showInApp(controller.get(), id)
        idle()
        controller.pause()
        host.trackEvent(controller.get(), id, InAppEvent("c2"))
        controller.stop()
        assertNull(InAppManager.getInAppCache(sdk).getScreenState().activityName)
        assertTrue(InAppManager.getInAppCache(sdk).getEventStore().isEmpty())
        host.dismissInApp(id, "c1")
        val next = start().get()
        host.showInApp(next, id)
        idle()
        assertEquals(listOf("c1"), shownIds(next))
    }

    private fun start() = Robolectric.buildActivity(Activity::class.java).setup()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun campaign(campaignId: String) = CampaignPayload(campaignId, "Campaign $campaignId", JSONObject().put("screen", "home"))

    private fun shownIds(activity: Activity): List<Any?> {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        return (0 until content.childCount).map { content.getChildAt(it).tag }
    }

    private class Recorder(private val fail: Boolean = false) : InAppLifecycleListener {
        val shown = ArrayList<LifecycleData>()
        val dismissed = ArrayList<LifecycleData>()

        override fun onShow(data: LifecycleData) {
            if (fail) throw IllegalStateException("listener fails")
            shown.add(data)
        }

        override fun onDismiss(data: LifecycleData) {
            dismissed.add(data)
        }
    }
}
