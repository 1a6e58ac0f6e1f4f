// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
// InAppHelper plays the core's side: it starts the module for an instance, follows the app's activities
// (registerActivity, onResume/onPause, app open and background), passes on the app's calls and closes a shown in-app.
package helper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import core.InAppEvent
import core.SdkInstance
import enums.LifecycleType
import inapp.InAppController
import inapp.InAppManager
import inapp.InAppModuleManager
import lifecycle.LifecycleManager
import listeners.InAppLifecycleListener
import listeners.SyncListener
import models.SelfHandledData
import sdk.NotificationManager2

class InAppHelper private constructor() {

    private val instances = LinkedHashMap<String, SdkInstance>()

    private var application: Application? = null

    private var startedActivities = 0

    /** A new application (process) starts with no instances. */
    fun initialise(application: Application, sdkInstance: SdkInstance) {
        if (this.application !== application) {
            this.application = application
            instances.clear()
            startedActivities = 0
            application.registerActivityLifecycleCallbacks(callbacks)
        }
        instances[sdkInstance.instanceMeta.instanceId] = sdkInstance
        InAppModuleManager.initialiseModule()
        InAppManager.getController(sdkInstance)
        NotificationManager2.getSdkState(sdkInstance).setInitialised(true)
    }

    fun showInApp(context: Context, instanceId: String) {
        controller(instanceId)?.showInAppIfPossible2(context)
    }

    fun syncCampaigns(context: Context, instanceId: String, listener: SyncListener) {
        controller(instanceId)?.syncCampaigns(context, listener)
    }

    fun trackEvent(context: Context, instanceId: String, event: InAppEvent) {
        controller(instanceId)?.onEvent(context, event)
    }

    fun showInAppFromPush(context: Context, instanceId: String, pushPayload: Bundle) {
        controller(instanceId)?.showInAppFromPush2(context, pushPayload)
    }

    fun selfHandledShown(context: Context, instanceId: String, data: SelfHandledData) {
        controller(instanceId)?.onSelfHandledShown(context, data)
    }

    /** The core's close of a shown in-app: its view leaves the activity, another may show, listeners hear DISMISS. */
    fun dismissInApp(instanceId: String, campaignId: String) {
        val sdkInstance = instances[instanceId] ?: return
        val content = InAppModuleManager.getCurrentActivity()?.findViewById<ViewGroup>(android.R.id.content) ?: return
        content.removeView(content.findViewWithTag<View>(campaignId) ?: return)
        InAppModuleManager.setInAppVisible(false)
        InAppManager.getInAppCache(sdkInstance).getCampaigns().firstOrNull { it.campaignId == campaignId }
            ?.let { InAppManager.getController(sdkInstance).notifyLifecycleChange2(it, LifecycleType.DISMISS) }
    }

    fun addLifecycleListener(instanceId: String, listener: InAppLifecycleListener) {
        instances[instanceId]?.let { InAppManager.getInAppCache(it).getListeners().add(listener) }
    }

    private fun controller(instanceId: String): InAppController? = instances[instanceId]?.let { InAppManager.getController(it) }

    private fun controllers() = instances.values.map { InAppManager.getController(it) }

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            if (startedActivities++ == 0) controllers().forEach { it.onAppOpen(activity.applicationContext) }
        }

        override fun onActivityResumed(activity: Activity) {
            InAppModuleManager.registerActivity(activity)
            controllers().forEach { it.onResume(activity) }
        }

        override fun onActivityPaused(activity: Activity) {
            controllers().forEach { it.onPause(activity) }
        }

        override fun onActivityStopped(activity: Activity) {
            if (--startedActivities == 0) LifecycleManager.onAppBackground(activity.applicationContext)
        }

        override fun onActivityDestroyed(activity: Activity) {
            InAppModuleManager.unRegisterActivity(activity)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    companion object {
        private val instance = InAppHelper()

        fun getInstance() = instance
    }
}
