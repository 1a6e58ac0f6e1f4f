package inapp

import android.content.Context

/**
 * The current orientation (Configuration.ORIENTATION_*).
 */
internal object DeviceOrientation {

    fun get(context: Context): Int = context.resources.configuration.orientation
}
