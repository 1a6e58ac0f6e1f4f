package com.telrarix.deliveryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.telrarix.deliveryapp.DNSManager.DNSManagerModule;
import com.telrarix.deliveryapp.DeveloperOptionsModule.DeveloperOptionsModule;
import com.telrarix.deliveryapp.RNAppOpsManager.RNAppOpsManagerModule;
import com.telrarix.deliveryapp.RNLocationEnabler.LocationEnablerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1-4 of the small RN modules, each called as JS calls it; job 5 (splash) runs in AppStartTest. */
@RunWith(RobolectricTestRunner.class)
public class SmallModulesTest {
  /** A label over 63 characters: the resolver refuses the name without asking any DNS server. */
  private static final String UNRESOLVABLE = "x".repeat(64) + ".invalid";

  private final ReactApplicationContext reactContext = RnHost.context();

  @Test
  public void dnsResolutionResolvesOrRejects() throws Exception {
    DNSManagerModule dns = RnHost.module(reactContext, DNSManagerModule.class);
    TestPromise resolved = new TestPromise();
    dns.checkDNSResolution("localhost", resolved);
    assertTrue(InetAddress.getByName((String) resolved.value).isLoopbackAddress());

    TestPromise failed = new TestPromise();
    dns.checkDNSResolution(UNRESOLVABLE, failed);
    assertTrue(failed.rejected);
    assertEquals("false", failed.code);
  }

  @Test
  public void setDnsAnswersThroughTheCallback() {
    ConnectivityManager connectivity = reactContext.getSystemService(ConnectivityManager.class);
    shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), new LinkProperties());
    DNSManagerModule dns = RnHost.module(reactContext, DNSManagerModule.class);
    List<Object> answer = new ArrayList<>();
    dns.setDNS("127.0.0.1", "::1", args -> answer.addAll(Arrays.asList(args)));
    assertEquals(Arrays.asList(null, true), answer);

    answer.clear();
    dns.setDNS(UNRESOLVABLE, "::1", args -> answer.addAll(Arrays.asList(args)));
    assertEquals(false, answer.get(1));
    assertTrue(((String) answer.get(0)).contains(UNRESOLVABLE));
  }

  @Test
  public void appOpsReportBackgroundRestrictions() {
    shadowOf(reactContext.getSystemService(UsageStatsManager.class))
        .setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE);
    shadowOf(reactContext.getSystemService(ActivityManager.class)).setBackgroundRestricted(true);
    shadowOf(reactContext.getSystemService(ConnectivityManager.class))
        .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
    RNAppOpsManagerModule appOps = RnHost.module(reactContext, RNAppOpsManagerModule.class);

    TestPromise bucket = new TestPromise();
    appOps.getAppStandbyBucket(bucket);
    TestPromise restricted = new TestPromise();
    appOps.getIsBackgroundRestricted(restricted);
    TestPromise dataSaver = new TestPromise();
    appOps.getRestrictBackgroundStatus(dataSaver);
    assertEquals(UsageStatsManager.STANDBY_BUCKET_RARE, bucket.value);
    assertEquals(true, restricted.value);
    assertEquals(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED, dataSaver.value);
  }

  @Test
  public void developerOptionsOnAndOff() {
    DeveloperOptionsModule developerOptions = RnHost.module(reactContext, DeveloperOptionsModule.class);
    Settings.Global.putInt(reactContext.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
    TestPromise on = new TestPromise();
    developerOptions.isDeveloperOptionsEnabled(on);
    Settings.Global.putInt(reactContext.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
    TestPromise off = new TestPromise();
    developerOptions.isDeveloperOptionsEnabled(off);
    assertEquals(true, on.value);
    assertEquals(false, off.value);
  }

  @Test
  public void locationPromptRejectsWithoutPlayServices() throws Exception {
    reactContext.onHostResume(Robolectric.buildActivity(MainActivity.class).setup().get());
    LocationEnablerModule locationEnabler = RnHost.module(reactContext, LocationEnablerModule.class);
    TestPromise prompt = new TestPromise();
    locationEnabler.promptForEnableLocation(prompt);
    RnHost.await(() -> prompt.settled);
    assertTrue(prompt.rejected);
    assertTrue(prompt.message, prompt.message.contains("not available"));
  }
}
