/*
 * Gathers device, system and environment readings and packages them as a list of suspendable
 * collection tasks. buildCollectorTasks is the entry point: when the native library is loaded it
 * returns six TaskConfig entries. Each entry's lambda fills a fresh ConcurrentHashMap whose keys
 * come from the native helper's getKeyValue and whose values come from the readers below. Instance
 * readers (fonts, screen, session id, battery, network state) are reached through companion
 * wrappers that take the collector, while readers that need only a context live in the companion
 * itself. Most readers catch their own exceptions and return a fallback value, so one failing
 * probe leaves the other entries in place.
 */
package com.calveria.android.collect

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Debug
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager

import com.calveria.android.internal.DeviceUtils
import com.calveria.android.internal.NativeUtils
import com.calveria.android.logging.ErrorLogger
import com.calveria.android.shieldsignature.ShieldSignatureGenerator

import org.json.JSONObject

import java.io.File
import java.net.NetworkInterface
import java.util.Collections
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Subclasses must supply a LocationMonitor, which isMockLocationOn queries on API 18 and later,
 * and the native helper whose getKeyValue produces every map key written by the tasks.
 */
abstract class DeviceInfoCollector(private val context: Context, private val platformProbe:
    LocationMonitor, name: String, private val nativeHelper: NativeUtils) {
    // Result of the mock-location check when location access is not available.
    private var mockLocationDefault = false
    /**
     * Serves as the TaskConfig name prefix and as the ErrorLogger tag in the instance readers; the
     * companion readers log through ErrorLogger.shared() instead, or not at all.
     */
    private var logTag: String = DeviceInfoCollector::class.java.simpleName
    protected fun getContext(): Context = context
    fun getNativeHelper(): NativeUtils = nativeHelper
    /**
     * Returns an empty list when NativeUtils reports the native library is not loaded, because
     * every key below comes from the native helper. Otherwise it returns six TaskConfig entries,
     * and each lambda allocates its own ConcurrentHashMap, so the tasks write into no shared map.
     */
    fun buildCollectorTasks(): List<TaskConfig> {
        if (!(NativeUtils.isLoaded())) { return emptyList() }
        // First task: one entry holding the JSON string produced by collectNetworkState.
        return listOf<TaskConfig>(TaskConfig(logTag + "", task =
            suspend { val data=ConcurrentHashMap<String,String>();var networkStateKey =
                getNativeHelper().getKeyValue("");data.put(networkStateKey,
                    collectNetworkStateOf(this@DeviceInfoCollector,
                        getContext()));data }), TaskConfig(logTag + "",
        task = suspend { val data=ConcurrentHashMap<String,String>();run {val enabledServicesKey =
            getNativeHelper().getKeyValue("");data.put(enabledServicesKey, TextUtils.join("",
            listEnabledAccessibilityServicesOf(this@DeviceInfoCollector, getContext())));}
            // Both accessibility lists go through TextUtils.join, so an empty list still writes
            // its key, with an empty value.
            run {var installedServicesKey = getNativeHelper().getKeyValue("");data.put(installedServicesKey,
            TextUtils.join("", listInstalledAccessibilityServicesOf(this@DeviceInfoCollector,
                getContext()))); }
            // Third task: the running-task summary from getRunningTasks under a single key.
            data }), TaskConfig(logTag + "", task =
            suspend { val data=ConcurrentHashMap<String,String>();data.put(getNativeHelper().getKeyValue(""), getRunningTasks(getContext()));
                // Fourth task: the package list and the class list from readActiveAdmins go under
                // two separate keys, first and then second.
                data }), TaskConfig(logTag + "", task =
        suspend { val data=ConcurrentHashMap<String,String>();val admins = fetchAdminComponents(this@DeviceInfoCollector,
            getContext()); val adminPackagesKey = getNativeHelper().getKeyValue("");
            data.put(adminPackagesKey, admins.first);val adminClassesKey = getNativeHelper().getKeyValue("");
            // Fifth task: the battery JSON from collectBatteryInfo.
            data.put(adminClassesKey, admins.second);data }), TaskConfig(logTag + "", task =
        suspend { val data=ConcurrentHashMap<String,String>();val batteryKey = getNativeHelper().getKeyValue("");
            data.put(batteryKey, collectBatteryStatus(this@DeviceInfoCollector, getContext())); data
            }),
        TaskConfig(logTag + "", task = suspend { val data=ConcurrentHashMap<String,String>();
            // Sixth task gathers the remaining scalar readings; getKeyValue is called once per
            // entry, in the order written, right before each put.
            data.put(getNativeHelper().getKeyValue(""), getSessionIdOf(this@DeviceInfoCollector));val deviceFlagsKey =
                getNativeHelper().getKeyValue("");
            data.put(deviceFlagsKey, collectDeviceFlags(this@DeviceInfoCollector, getContext()));val adbKey =
                getNativeHelper().getKeyValue("");data.put(adbKey, isAdbEnabled(this@DeviceInfoCollector,
                getContext()).toString());val fontScaleKey = getNativeHelper().getKeyValue("");
            data.put(fontScaleKey, getFontScale(this@DeviceInfoCollector, getContext()));
            data.put(getNativeHelper().getKeyValue(""), "")
            // displayLanguage is rendered in the default locale's own language; for example, a
            // German default gives "Deutsch".
            val locale = Locale.getDefault().displayLanguage
            val languageKey = getNativeHelper().getKeyValue("")
            data.put(languageKey, locale)
            val fontNamesKey = getNativeHelper().getKeyValue("")
            val fontNames = collectFontNamesOf(this@DeviceInfoCollector)
            data.put(fontNamesKey, fontNames)
            val releaseV = Build.VERSION.RELEASE
            val releaseKey = getNativeHelper().getKeyValue("")
            data.put(releaseKey, releaseV)
            val screenKey = getNativeHelper().getKeyValue("")
            val value = collectScreenInfoOf(this@DeviceInfoCollector)
            data.put(screenKey, value)
            val systemPropertyKey = getNativeHelper().getKeyValue("")
            val systemProperty = getJavaSystemProperty(this@DeviceInfoCollector)
            data.put(systemPropertyKey, systemProperty)
            val offsetKey = getNativeHelper().getKeyValue("")
            // Whole hours only, with daylight saving excluded; see getTimezoneOffsetHours.
            val timezoneOffset = getTimezoneOffsetHours(this@DeviceInfoCollector)
            data.put(offsetKey, timezoneOffset)

            // This entry is optional. When isNTP is false, its key is never requested or written,
            // so consumers of the map must tolerate its absence.
            val ntp = ShieldSignatureGenerator.getNTPTime()
            if (ntp.isNTP)
            {
                val offset = ntp.timestamp
                val ntpOffsetKey = getNativeHelper().getKeyValue("")
                data.put(ntpOffsetKey, offset.toString())
            }
            // Local wall-clock time in epoch milliseconds, read after every other probe in this
            // task has finished.
            data.put(getNativeHelper().getKeyValue(""), System.currentTimeMillis().toString())
            data }))
    }
    private fun collectFontNames(): String {
        var fontNames = decodeString("")
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                run {
                    val sys = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                    val t = decodeString("")
                    // The field named by the decoded string is read reflectively and its map keys
                    // are appended. Any failure here (missing field, access denial, failed cast)
                    // goes to the catch, keeping whatever was appended before it.
                    val fld = Typeface::class.java.getDeclaredField(t)
                    fld.isAccessible = true
                    @Suppress("UNCHECKED_CAST") val map = fld.get(sys) as MutableMap<String,Typeface>
                    for (e in map.entries) {
                        fontNames += e.key + ""
                    }
                }
            } else {
                // Before Lollipop, names come from the files in a directory. Each file name is cut
                // at the first occurrence of a decoded marker, but only when that occurrence lies
                // past position 0.
                var fontDir = decodeString("")
                var files = File(fontDir).listFiles()
                for (file in files) {
                    var n = file.name
                    var i = n.indexOf(decodeString(""))
                    if (i > 0) {
                        n = n.substring(0, i)
                    }
                    fontNames += n + ""
                }
            }
        } catch (t: Exception) {
            ErrorLogger.forTag(logTag).error(t)
        }
        // A non-empty result loses its final character; if nothing was gathered, the decoded
        // fallback is returned instead.
        if (fontNames.length > 0) {
            fontNames = fontNames.substring(0, fontNames.length - 1)
        } else {
            fontNames = decodeString("")
        }
        return fontNames
    }
    private fun collectScreenInfo(): String {
        return try {
            if (context == null) decodeString("") else {
                val windowService = DeviceUtils.getService<Any>(context, decodeString(""))
                @Suppress("DEPRECATION")
                val display = (windowService as WindowManager).defaultDisplay
                val dm = DisplayMetrics()
                // getRealMetrics on API 17 and later counts the system bars in the pixel size;
                // older releases fall back to getMetrics.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    display.getRealMetrics(dm)
                } else {
                    @Suppress("DEPRECATION")
                    display.getMetrics(dm)
                }
                val screen = ScreenMetrics(dm.widthPixels, dm.heightPixels, dm.densityDpi, dm.xdpi, dm.ydpi)
                val configuration = context.resources.configuration
                val orientation = configuration.orientation
                // The diagonal in inches is the Pythagorean length of width and height, each
                // divided by its own axis dpi. For example, 1080x2340 at xdpi=ydpi=400 gives 2.7
                // and 5.85 inches, and a diagonal of about 6.44.
                val widthInches = screen.widthPixels.toDouble() / screen.xdpi.toDouble()
                val heightInches = screen.heightPixels.toDouble() / screen.ydpi.toDouble()
                val diagonal = Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0))
                // The four values are joined in the order width, height, diagonal, densityDpi,
                // with literal separators between them, so consumers parse by position; the
                // diagonal keeps full Double precision.
                screen.widthPixels.toString() + "" + screen.heightPixels + "" + diagonal + "" + screen.densityDpi
            }
        } catch (tp: Exception) {
            ErrorLogger.forTag(logTag).error(tp)
            decodeString("")
        }
    }
    /**
     * Interleaves two native key values with the two boot clocks. elapsedRealtime keeps counting
     * during deep sleep while uptimeMillis does not, so the gap between them grows with time spent
     * asleep since boot. A failure returns the decoded fallback.
     */
    private fun buildSessionId(): String {
        return try {
            val e1 = nativeHelper.getKeyValue(decodeString(""))
            e1 + SystemClock.elapsedRealtime() + nativeHelper.getKeyValue(decodeString("")) + SystemClock.uptimeMillis()
        } catch (t: Exception) {
            ErrorLogger.forTag(logTag).error(t)
            decodeString("")
        }
    }
    private fun collectBatteryInfo(context: Context): String {
        val info = JSONObject()
        try {
            val filter = IntentFilter(decodeString(""))
            // registerReceiver with a null receiver registers nothing and only returns the last
            // sticky broadcast for the filter, or null. When it is null, the JSON stays empty.
            val batt = context.registerReceiver(null, filter)
            if (batt != null) {
                // Integer extras that are absent are stored as "-1".
                info.put(decodeString(""), batt.getIntExtra(decodeString(""), -1).toString())
                info.put(decodeString(""), batt.getIntExtra(decodeString(""), -1).toString())
                info.put(decodeString(""), batt.getIntExtra(decodeString(""), -1).toString())
                val level = batt.getIntExtra(decodeString(""), -1)
                val scale = batt.getIntExtra(decodeString(""), -1)
                info.put(decodeString(""), level.toString())
                info.put(decodeString(""), scale.toString())
                // The percentage is level divided by scale, times 100, as a float; for example,
                // level 45 and scale 100 give 45.0.
                info.put(decodeString(""), (level.toFloat() / scale.toFloat() * 100.0f).toString())
                // A missing boolean extra reads as true.
                info.put(decodeString(""), batt.getBooleanExtra(decodeString(""), true).toString())
                info.put(decodeString(""), batt.getStringExtra(decodeString("")))
                info.put(decodeString(""), batt.getIntExtra(decodeString(""), -1).toString())
                val rawVoltage = batt.getIntExtra(decodeString(""), -1)
                // Readings below 1000 are multiplied by 1000, so 4 becomes 4000, while 3850 passes
                // through unchanged.
                val voltage = (if (rawVoltage < 1000) rawVoltage * 1000 else rawVoltage).toString()
                info.put(decodeString(""), voltage)
            }
        } catch (t: Exception) {
            ErrorLogger.forTag(logTag).error(t)
        }
        // An exception after some puts still returns the partially filled JSON.
        return info.toString()
    }
    /**
     * Packs three readings into one JSON object string. Any exception, including one from
     * getKeyValue, discards the whole object and returns the decoded fallback.
     */
    private fun collectNetworkState(context: Context): String {
        return try {
            val state = JSONObject()
            val vpnKey = nativeHelper.getKeyValue(decodeString(""))
            state.put(vpnKey, hasVpnTransport(context).toString())
            val interfaceKey = nativeHelper.getKeyValue(decodeString(""))
            val interfaceName = findActiveInterfaceName()
            state.put(interfaceKey, interfaceName)
            val mockLocationKey = nativeHelper.getKeyValue(decodeString(""))
            val mockLocation = isMockLocationOn(context)
            state.put(mockLocationKey, mockLocation.toString())
            state.toString()
        } catch (t: Exception) {
            ErrorLogger.forTag(logTag).error(t)
            decodeString("")
        }
    }
    /**
     * True when either the active network reports a VPN transport or an interface name contains
     * one of three decoded substrings. The capability check runs only on API 23 and later with the
     * permission held; the interface scan always runs.
     */
    private fun hasVpnTransport(context: Context): Boolean {
        var result: Boolean
        var vpn = false
        var tunnelUp = false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            DeviceUtils.hasPermission(context, decodeString(""))) {
                val service = context.getSystemService(decodeString(""))
                // A service that is not a ConnectivityManager becomes null, and the safe calls
                // then leave capabilities null and vpn false.
                val connectivity=if(service is ConnectivityManager){service}else{null}
                var network = connectivity?.getActiveNetwork();val capabilities=
                    if (connectivity != null){connectivity.getNetworkCapabilities(network)}else{null}
                vpn = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            }
            var tunTap = decodeString("")
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            // tunTap holds the name of the most recent interface found up, so an interface that is
            // down is tested under the name of the last up interface before it.
            for (ni in interfaces) {
                if (ni.isUp) {
                    tunTap = ni.name
                }
                if (tunTap.contains(decodeString("")) || tunTap.contains(decodeString("")) ||
                tunTap.contains(decodeString(""))) {
                    tunnelUp = true
                }
            }
        } catch (t: Exception) {
            // Even on an exception, the method returns whatever vpn and tunnelUp held when it was
            // thrown.
            ErrorLogger.forTag(logTag).error(t, decodeString(""), *emptyArray<Any>())
            result = vpn || tunnelUp
            return result
        }
        result = vpn || tunnelUp
        return result
    }
    private fun isMockLocationOn(context: Context): Boolean {
        // By operator precedence, this branch is taken when neither of the two permissions is
        // held, or whenever location is off. It then returns mockLocationDefault, which nothing in
        // this class changes from false.
        val re = if (!DeviceUtils.hasSelfPermission(context, decodeString("")) &&
            !DeviceUtils.hasSelfPermission(context, decodeString("")) ||
            !DeviceUtils.isLocationEnabled(context)
        ) {
            mockLocationDefault
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On API 18 and later the decision is delegated to the LocationMonitor.
            platformProbe.isLocationMocked()
        } else {
            // Older releases compare a secure setting with a decoded value. If the read throws,
            // mock keeps its initial value, built from the same literal as the comparison, so the
            // result is false; a null read differs from it and gives true.
            var mock: String? = decodeString("")
            try {
                val scm = Settings.Secure.getString(
                    context.contentResolver,
                    decodeString("")
                )
                mock = scm
            } catch (t: Exception) {
                ErrorLogger.forTag(logTag).error(t, decodeString(""), *emptyArray<Any>())
            }
            mock != decodeString("")
        }
        return re
    }
    companion object {
        // Strings are stored XOR-masked with a fixed key and their index.
        @JvmStatic
        fun decodeString(s: String): String {
            // Each character is XORed with its index (mod 65535) and with 0x6936. Because XOR
            // undoes itself with the same operands, applying the function twice returns the input.
            return String(CharArray(s.length) { (it % 65535 xor (s[it].code xor 0x6936)).toChar() })
        }
        /**
         * This is a getter, so the debugger state is checked again on every read rather than once.
         */
        private val isDebuggerAttached: Boolean get() = try { Debug.isDebuggerConnected() } catch (t: Exception) { false }
        /**
         * Tests FLAG_DEBUGGABLE on the application's info; any exception reports false.
         */
        private fun isDebuggable(context: Context): Boolean {
            return try {
                (context.applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            } catch (t: Exception) {
                false
            }
        }
        /**
         * Yields the configured scale as text, for example "1.0" at the default size or "1.3" when
         * enlarged. A failure returns the decoded fallback.
         */
        private fun readFontScale(context: Context): String = try { context.resources.configuration.fontScale.toString() } catch (t: Exception) { decodeString("") }
        /**
         * Returns the first interface name during enumeration that contains one of three decoded
         * substrings. name carries over from the last up interface, as in hasVpnTransport.
         * Exceptions are swallowed without logging and fall through to the decoded fallback.
         */
        private fun findActiveInterfaceName(): String {
            var name = decodeString("")
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val ni = interfaces.nextElement()
                    if (ni.isUp) {
                        name = ni.name
                    }
                    if (name.contains(decodeString("")) || name.contains(decodeString("")) ||
                        name.contains(decodeString(""))) {
                        return name
                    }
                }
            } catch (t: Exception) {
            }
            return decodeString("")
        }
        /**
         * Returns (packages, classes) built from one pass over the same admin list, so the i-th
         * entries of both joins belong to the same admin. Each name has a decoded substring
         * replaced before joining. A null or empty admin list gives the defaults, and an exception
         * returns the initial pair.
         */
        private fun readActiveAdmins(context: Context): Pair<String, String> {
            var defaultPackages = decodeString("")
            var defaultClasses =decodeString("")
            var ret = Pair(decodeString(""), decodeString(""))
            try {
                var packageNames = mutableListOf<String>()
                var classNames = mutableListOf<String>()
                val svc = context.getSystemService(decodeString(""))
                val dpm = svc as DevicePolicyManager
                val admins = dpm.activeAdmins
                if (admins != null) {
                    for (admin in admins) {
                        val packageName = admin.packageName.replace(decodeString(""), decodeString(""))
                        val className = admin.className.replace(decodeString(""), decodeString(""))
                        packageNames.add(packageName)
                        classNames.add(className)
                    }
                }

                val packages = if(!packageNames.isEmpty()){packageNames.joinToString(decodeString(""))}else{defaultPackages}
                val classes  = if(!classNames.isEmpty()){classNames.joinToString(decodeString(""))}else{defaultClasses}
                ret = Pair(packages, classes);
            } catch (t: Exception) {
                ErrorLogger.shared().error(t)
            }
            return ret
        }
        private fun isDevelopmentSettingsEnabled(context: Context): Boolean {
            var isDev = false
            return try {
                // Settings.Global is read on API 17 and later, Settings.Secure before that. getInt
                // without a default throws when the setting is absent, which maps to false, as
                // does any value other than 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) isDev = Settings.Global.getInt(context.contentResolver, decodeString("")) == 1
                else isDev = Settings.Secure.getInt(context.contentResolver, decodeString("")) == 1
                isDev
            } catch (t: Exception) { false }
        }
        /**
         * Below Lollipop, the method returns the decoded fallback early unless the permission is
         * held; on Lollipop and later the platform limits getRunningTasks to the caller's own
         * tasks. Each task becomes baseActivity.toShortString() plus ':' plus numRunning, e.g.
         * "{com.example/com.example.Main}:1", with "null" for a missing base activity. Throwable
         * is caught, so a SecurityException also yields the fallback.
         */
        @JvmStatic
        fun getRunningTasks(context: Context): String {
            var running = try {
                var mutableRunningTaskList = mutableListOf<String>()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                    !DeviceUtils.hasSelfPermission(context,
                        decodeString("")
                    )
                ) { return decodeString("") }
                val service = context.getSystemService(decodeString(""))
                val activityManager = service as ActivityManager
                for (task in activityManager.getRunningTasks(Int.MAX_VALUE)) {
                    val baseActivity = task.baseActivity;
                    val numRunning = task.numRunning
                    mutableRunningTaskList.add(
                            (baseActivity?.toShortString())
                                    .toString() + ':' + numRunning
                    )
                }
                TextUtils.join(decodeString(""), mutableRunningTaskList)
            } catch (t: Throwable) {
                decodeString("")
            }
            return running
        }

        /**
         * Lists the packages of enabled accessibility services of every feedback type, skipping
         * apps flagged FLAG_SYSTEM and applying a decoded replacement to each name. A failure
         * partway returns the packages collected so far.
         */
        private fun listEnabledAccessibilityServices(context: Context): MutableList<String> {
            val enabledApps = mutableListOf<String>()
            try {
                var service = decodeString("")
                var svc = context.getSystemService(service)
                val manager = svc as AccessibilityManager
                for (info in manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
                    val si = info.resolveInfo.serviceInfo
                    val sysFlag = (si.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                    if (!sysFlag) {
                        var packageName = si.packageName.replace(decodeString(""),
                            decodeString(""))
                        enabledApps.add(packageName)
                    }
                }
            } catch (t: Exception) {
                ErrorLogger.shared().error(t)
            }
            return enabledApps
        }
        /**
         * Same filtering and replacement as the enabled list, but over every installed
         * accessibility service, whether enabled or not.
         */
        private fun listInstalledAccessibilityServices(context: Context): MutableList<String> {
            val installedApps = mutableListOf<String>()
            try {
                var service = decodeString("")
                val systemService = context.getSystemService(service)
                val manager = systemService as AccessibilityManager
                for (svc in manager.installedAccessibilityServiceList) {
                    val si = svc.resolveInfo.serviceInfo
                    val sysFlag = (si.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                    if (!sysFlag) {
                        var packageName = si.packageName.replace(decodeString(""), decodeString(""))
                        installedApps.add(packageName)
                    }
                }
            } catch (t: Exception) {
                ErrorLogger.shared().error(t)
            }
            return installedApps
        }
        /**
         * These wrappers route companion callers to the collector's private instance readers; the
         * wrappers that need only a context call companion readers directly.
         */
        private fun getSessionIdOf(collector: DeviceInfoCollector):String{
            return collector.buildSessionId()
        }
        private fun collectNetworkStateOf(collector: DeviceInfoCollector, context:Context): String{
            return collector.collectNetworkState(context)
        }
        private fun collectFontNamesOf(collector: DeviceInfoCollector
        ): String{
            return collector.collectFontNames()
        }
        private fun listEnabledAccessibilityServicesOf(collector: DeviceInfoCollector,
        context: Context): MutableList<String> {
            return listEnabledAccessibilityServices(context)
        }
        private fun collectScreenInfoOf(collector: DeviceInfoCollector
        ): String{
            return collector.collectScreenInfo()
        }
        private fun listInstalledAccessibilityServicesOf(collector: DeviceInfoCollector,
        context: Context): MutableList<String> {
            return listInstalledAccessibilityServices(context)
        }
        private fun getJavaSystemProperty(collector: DeviceInfoCollector
        ): String {
            return System.getProperty(decodeString(""))
        }
        private fun fetchAdminComponents(collector: DeviceInfoCollector,
        context: Context): Pair<String, String>{
            return readActiveAdmins(context)
        }
        private fun getTimezoneOffsetHours(collector: DeviceInfoCollector
        ): String{
            // rawOffset excludes daylight saving, and TimeUnit.convert truncates toward zero:
            // +5:30 (19,800,000 ms) gives 5, and -3:30 gives -3.
            var calendar = GregorianCalendar()
            var tz = calendar.timeZone;
            var raw = tz.rawOffset
            var hours = TimeUnit.HOURS.convert(raw.toLong(), TimeUnit.MILLISECONDS)
            return hours.toString()
        }
        private fun collectBatteryStatus(collector: DeviceInfoCollector,
        context: Context): String{
            return collector.collectBatteryInfo(context)
        }
        private fun collectDeviceFlags(collector: DeviceInfoCollector,
        context: Context): String {
            // Builds prefix, debuggable flag, separator, debugger flag and suffix in that order,
            // with each flag written as true or false.
            var sb = StringBuilder(decodeString(""))
            sb.append(isDebuggable(context));
            sb.append(decodeString(""))
            sb.append(isDebuggerAttached)
            sb.append(decodeString(""))
            return sb.toString()
        }
        private fun isAdbEnabled(
            collector: DeviceInfoCollector,
            context: Context
        ): Boolean {
            // Reports the developer-settings reading from isDevelopmentSettingsEnabled, which is
            // false on any read failure.
            return isDevelopmentSettingsEnabled(context)
        }
        private fun getFontScale(collector: DeviceInfoCollector, context: Context): String {
            return readFontScale(context)
        }
    }
}
