package com.telrarix.deliveryapp.bbnowsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrarix.deliveryapp.RnHost;
import com.telrarix.deliveryapp.TestPromise;

import locker.LockerControllerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

/** Job 7: the locker over its WebSocket, called as JS calls BBNowSdk, against a stand-in controller. */
@RunWith(RobolectricTestRunner.class)
public class BBNowSdkModuleTest {
  private static final long HOUR = 3_600_000L;

  private final BBNowSdkModule bbNow = RnHost.module(RnHost.context(), BBNowSdkModule.class);

  @Test
  public void connectOpenDoorAndDisconnect() throws Exception {
    try (LockerControllerStandIn locker = new LockerControllerStandIn(-HOUR)) {
      TestPromise connected = new TestPromise();
      bbNow.bbNowRequestSocketConnect("ws://127.0.0.1", String.valueOf(locker.getPort()), "site-7", connected);
      RnHost.await(() -> connected.settled);
      assertEquals("true", connected.value);
      assertEquals("site-7", locker.siteTokens.get(0));

      // JS opens as soon as it hears "true", before the clock reply may have come.
      TestPromise opened = new TestPromise();
      bbNow.bbNowOpenDoor("127.0.0.1", "3", "4711", opened);
      assertEquals(true, opened.value);
      RnHost.await(() -> !locker.openCommands.isEmpty() && locker.received.contains("cloud:time"));
      assertTrue(locker.received.contains("127.0.0.1:connectnew"));
      String[] command = locker.openCommands.get(0);
      assertEquals(Arrays.asList("127.0.0.1", "3", "4711", "site-7"),
          Arrays.asList(command[0], command[2], command[5], command[6]));

      // The door is shut after the clock reply was sent: once the client answers, its clock is synced.
      locker.closeDoor();
      RnHost.await(() -> locker.received.contains("127.0.0.1:disconnect"));
      TestPromise openedAgain = new TestPromise();
      bbNow.bbNowOpenDoor("127.0.0.1", "4", "4712", openedAgain);
      assertEquals(true, openedAgain.value);
      RnHost.await(() -> locker.openCommands.size() == 2);
      long serverTime = Long.parseLong(locker.openCommands.get(1)[4].substring(0, 13));
      assertTrue(Math.abs(serverTime - locker.now()) < 5_000);

      TestPromise disconnected = new TestPromise();
      bbNow.bbNowDisconnect(disconnected);
      assertEquals(true, disconnected.value);
      RnHost.await(() -> locker.closed);
    }
  }

  @Test
  public void unreachableControllerAnswersFalseAndOpenRejects() throws Exception {
    int port;
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      port = free.getLocalPort();
    }
    TestPromise connected = new TestPromise();
    bbNow.bbNowRequestSocketConnect("ws://127.0.0.1", String.valueOf(port), "site-7", connected);
    RnHost.await(() -> connected.settled);
    assertEquals("false", connected.value);

    TestPromise opened = new TestPromise();
    bbNow.bbNowOpenDoor("127.0.0.1", "3", "4711", opened);
    assertEquals(Arrays.asList("false", "Socket not connected"), List.of(opened.code, opened.message));
  }
}
