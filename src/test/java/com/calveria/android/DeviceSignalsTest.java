package com.calveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import com.calveria.android.collect.CollectorSettings;
import com.calveria.android.collect.ConfigCollector2;
import com.calveria.android.collect.LocationMonitor;
import com.calveria.android.collect.ProtectionGuard;
import com.calveria.android.collect.SignalStore;
import com.calveria.android.collect.TaskConfig;
import com.calveria.android.collect.TaskConfigs;
import com.calveria.android.crypto.DigestEncoder;
import com.calveria.android.internal.JsonFlattener;
import com.calveria.android.internal.NativeUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

@RunWith(RobolectricTestRunner.class)
public class DeviceSignalsTest extends RiskTestBase {

    private Map<String, Object> gather() {
        NativeUtils nativeUtils = new NativeUtils();
        SignalStore store = new SignalStore(new ConcurrentHashMap<>(), app, "session-9", nativeUtils,
                new CollectorSettings(app, new DigestEncoder(SECRET)),
                new LocationMonitor(app, true, nativeUtils), new ProtectionGuard(nativeUtils));
        return store.load();
    }

    private static Map<String, Object> run(TaskConfig task) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> TaskConfigs.run(task, done));
    }

    @Test
    public void theCollectorsGatherWhatTheDeviceGives() throws Exception {
        Map<String, Object> signals = gather();

        assertEquals("session-9", signals.get("session"));
        JSONObject storage = new JSONObject((String) signals.get("storage"));
        assertEquals("0.00", storage.getString("total"));
        assertEquals("0.00", storage.getString("preload_apps_usage"));
        assertEquals("{}", signals.get("app_set_id"));
        assertEquals(1, stun.answered());
        assertEquals("false,", signals.get("installer"));
        assertTrue((String) signals.get("virtual_app"), ((String) signals.get("virtual_app")).startsWith("false,"));
        // the hashes' digest name is hidden in this copy, so no digest is made
        assertEquals("", signals.get("signatures"));
        assertEquals("", signals.get("apk_hash"));
        assertTrue(signals.containsKey(""));
    }

    @Test
    public void withoutTheNativeLibraryNoCollectorRuns() {
        NativeUtils.loaded = false;

        assertTrue(gather().isEmpty());
        assertEquals(0, stun.answered());
    }

    @Test
    public void theDeviceInfoTasksGiveOneValueEach() throws Exception {
        NativeUtils nativeUtils = new NativeUtils();
        List<TaskConfig> tasks = new ConfigCollector2(app, new LocationMonitor(app, true, nativeUtils), "info", nativeUtils)
                .buildCollectorTasks();

        assertEquals(6, tasks.size());
        // the keys are hidden in this copy, so one entry stands per task; the sixth task stops at the system
        // property it reads, whose name is hidden too
        for (TaskConfig task : tasks.subList(0, 5)) {
            assertEquals(1, run(task).size());
        }
        assertEquals("{\"\":\"false\"}", run(tasks.get(0)).get(""));
    }

    @Test
    public void flatteningJoinsPathsSortsKeysAndStripsSealedTextToAsciiLettersAndDigits() throws Exception {
        JSONObject json = new JSONObject("{\"b\":{\"c\":1,\"d\":[\"x-é9\",{\"e\":true}]},\"a\":\"ü-2 z\"}");

        assertEquals("{\"a\":\"2z\",\"bc\":1,\"bd0\":\"x9\",\"bd1e\":true}", JsonFlattener.flatten(json, true).toString());
        assertEquals("{\"a\":\"ü-2 z\",\"bc\":1,\"bd0\":\"x-é9\",\"bd1e\":true}", JsonFlattener.flatten(json, false).toString());
    }
}
