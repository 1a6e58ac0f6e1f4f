/*
 * Pairs an activity class name with an orientation for show checks.
 */
package inapp

internal class ScreenState(val activityName: String?, val orientation: Int)
