package inapp

import core.SdkInstance

/**
 * The show rules that depend on the screen the user is on.
 */
internal class UserSession(private val sdkInstance: SdkInstance) {

    /**
     * A reset state or another screen accepts any orientation; on the same screen only the orientation
     * of the first show call.
     */
    fun isOrientationValid(screenState: ScreenState, activityName: String?, orientation: Int): Boolean {
        if (screenState.activityName == null || screenState.activityName != activityName) return true
        sdkInstance.logger.log { "InApp_6.6.1_UserSession isOrientationValid() : ${screenState.orientation} $orientation" }
        return screenState.orientation == orientation
    }
}
