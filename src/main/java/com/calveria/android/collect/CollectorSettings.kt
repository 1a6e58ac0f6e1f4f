package com.calveria.android.collect

import android.content.Context
import android.provider.Settings
import com.calveria.android.crypto.DigestEncoder

/** What the session's collectors share: the app context, the site's encoder and the device settings to read. */
class CollectorSettings @JvmOverloads constructor(
    val context: Context,
    val encoder: DigestEncoder,
    val globalKeys: List<String> = listOf(
        Settings.Global.ADB_ENABLED,
        Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
        Settings.Global.AUTO_TIME,
        Settings.Global.AIRPLANE_MODE_ON
    ),
    val secureKeys: List<String> = listOf(Settings.Secure.ANDROID_ID)
)
