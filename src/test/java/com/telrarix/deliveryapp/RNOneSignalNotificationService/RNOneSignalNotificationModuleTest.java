package com.telrarix.deliveryapp.RNOneSignalNotificationService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.onesignal.StandInPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 6: a push received through OneSignal is restyled by the app's extension and shown. */
@RunWith(RobolectricTestRunner.class)
public class RNOneSignalNotificationModuleTest {

  @Test
  public void receivedPushIsRestyledAndShown() throws Exception {
    List<Notification> shown = deliver("5f0c7a2e-4b1d-4c8e-9a51-2d7f3e6b8c10", "New order", "Pick up at gate 2");
    assertEquals(1, shown.size());
    Notification notification = shown.get(0);
    assertEquals(0xFF00FF00, notification.color);
    assertEquals(30000L, notification.getTimeoutAfter());
    assertWholeTextColoured(Color.RED, "New order", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    assertWholeTextColoured(Color.BLUE, "Pick up at gate 2", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
  }

  @Test
  public void pushWithoutTitleIsStillShown() throws Exception {
    List<Notification> shown = deliver("7a1c2e3f-0b4d-4e5f-8a9b-0c1d2e3f4a5b", null, "Pick up at gate 2");
    assertEquals(1, shown.size());
    assertWholeTextColoured(Color.BLUE, "Pick up at gate 2", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
  }

  /** Hands OneSignal a push with this id, title (none when null) and text, as the push service does; returns what is shown. */
  private static List<Notification> deliver(String id, String title, String text) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Bundle push = new Bundle();
    push.putString("custom", "{\"i\":\"" + id + "\"}");
    if (title != null) push.putString("title", title);
    push.putString("alert", text);
    StandInPushService.deliver(app, push);
    return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
  }

  private static void assertWholeTextColoured(int colour, String text, CharSequence shown) {
    assertEquals(text, shown.toString());
    ForegroundColorSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class);
    assertEquals(1, spans.length);
    assertEquals(colour, spans[0].getForegroundColor());
    assertEquals(0, ((Spanned) shown).getSpanStart(spans[0]));
    assertEquals(text.length(), ((Spanned) shown).getSpanEnd(spans[0]));
  }
}
