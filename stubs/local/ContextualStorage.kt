// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
package local

import android.content.Context
import android.content.SharedPreferences
import core.SdkInstance

class ContextualStorage(val context: Context, val deviceStorage: SharedPreferences, val sdkInstance: SdkInstance)
