package com.calveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.util.Pair;

import com.calveria.android.collect.LocationMonitor;
import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.JsonFlattener;
import com.calveria.android.internal.NativeUtils;
import com.calveria.android.internal.SessionConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import riskbackend.RiskBackend;

@RunWith(RobolectricTestRunner.class)
public class ShieldTest extends RiskTestBase {

    @Test
    public void initFetchesAndCachesTheConfigAndTheSessionSettings() throws Exception {
        Shield shield = startShield();

        List<RiskBackend.Received> got = backend.await(SITE, 2, 30_000);
        assertEquals("GET", got.get(0).method);
        assertTrue(got.get(0).path, got.get(0).path.matches("/\\d{13}"));
        assertEquals("GET", got.get(1).method);
        assertEquals("/", got.get(1).path);
        Result<Boolean> ready = new Result<>();
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(ready.data); i++) {
            Thread.sleep(50);
            ready = new Result<>();
            shield.getSession().checkReady(ready);
        }
        assertEquals(Boolean.TRUE, ready.data);
        // every key of this copy is hidden (""), so the last setting written, the site's "trusted", stands
        assertEquals(true, app.getSharedPreferences("com.calveria.android.session", Context.MODE_PRIVATE).getAll().get(""));
    }
}
